/*
 * Builds, shows and returns a WCProgressDialog with a title and cancel flag; the shorter overloads
 * fill in a cancelable flag of true and then a default message, and dismis hands the dismissal to
 * a Handler so it runs on that handler's thread.
 */
package com.selmelia.wpchat.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.selmelia.wpchat.android.widget.wcdialog.WCProgressDialog;

public abstract class ProgressDialogUtil {

    /**
     * The dialog is already visible on return, so callers must keep the reference in order to
     * dismiss it later.
     */
    public static ProgressDialog createAndShow(Context context, String message, boolean cancelable) {
        WCProgressDialog progressDialog = new WCProgressDialog(context);
        progressDialog.setTitle(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

        return progressDialog;
    }

    public static ProgressDialog createAndShow(Context context, String message) {
        return createAndShow(context, message, true);
    }

    public static ProgressDialog createAndShow(Context context) {
        return createAndShow(context, "请稍后");
    }

    /**
     * Does nothing if either argument is null; otherwise dismiss runs later on the handler's
     * thread, not before this method returns.
     */
    public static void dismis(final ProgressDialog progressDialog, Handler handler) {
        if (progressDialog != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }
}
