// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.updater;

import android.content.DialogInterface;

/** Texts and listeners for ApkUpdater. */
public class ApkUpdateConfig {

    public String alertDialogTitle = "升级提示";
    public String alertDialogMessage = "发现新版本，是否现在升级？";
    public String alertDialogCancelBtnText = "取消";

    private AlertDialogListener alertDialogListener;
    private ProgressListener progressListener;

    /** Choices in the confirm dialog; returning false lets the updater do its default. */
    public interface AlertDialogListener {
        /** Default: download and install. */
        boolean onChoiceOk();

        /** Default: just close the dialog. */
        boolean onChoiceCancel();
    }

    /** The download's progress dialog was cancelled; returning false lets the updater stop the download. */
    public interface ProgressListener {
        boolean cancel(DialogInterface dialog);
    }

    public AlertDialogListener getAlertDialogListener() {
        return alertDialogListener;
    }

    public void setAlertDialogListener(AlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
