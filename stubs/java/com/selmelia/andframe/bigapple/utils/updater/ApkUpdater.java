// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks whether to upgrade; on OK downloads the apk to savePath with a cancelable progress dialog and
 * then starts the package installer.
 */
public class ApkUpdater {

    private static final String TAG = "ApkUpdater";

    /**
     * May be called from any thread.
     *
     * @param handler handler of the UI thread, or null for the main looper
     */
    public static void update(final Context context, final String apkUrl, final String savePath, Handler handler,
            final ApkUpdateConfig config) {
        final Handler uiHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(config.alertDialogTitle)
                        .setMessage(config.alertDialogMessage).setCancelable(false)
                        .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApkUpdateConfig.AlertDialogListener listener = config.getAlertDialogListener();
                                if (listener == null || !listener.onChoiceOk()) {
                                    download(context, apkUrl, savePath, uiHandler, config);
                                }
                            }
                        }).setNegativeButton(config.alertDialogCancelBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ApkUpdateConfig.AlertDialogListener listener = config.getAlertDialogListener();
                                if (listener != null) {
                                    listener.onChoiceCancel();
                                }
                            }
                        }).show();
            }
        });
    }

    private static void download(final Context context, final String apkUrl, final String savePath,
            final Handler uiHandler, final ApkUpdateConfig config) {
        final boolean[] cancelled = { false };
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ApkUpdateConfig.ProgressListener listener = config.getProgressListener();
                if (listener == null || !listener.cancel(dialog)) {
                    cancelled[0] = true;
                }
            }
        });
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(savePath);
                boolean done = false;
                try {
                    done = fetch(apkUrl, file, cancelled, progressDialog, uiHandler);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + apkUrl, e);
                }
                if (!done) {
                    file.delete();
                }
                final boolean ok = done;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (ok) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (!cancelled[0]) {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "ApkUpdater").start();
    }

    /** true when the whole file arrived; false when cancelled. */
    private static boolean fetch(String apkUrl, File file, boolean[] cancelled, final ProgressDialog progressDialog,
            Handler uiHandler) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            long total = conn.getContentLength();
            long read = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled[0]) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        final int percent = (int) (read * 100 / total);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(percent);
                            }
                        });
                    }
                }
            }
            return !cancelled[0];
        } finally {
            conn.disconnect();
        }
    }
}
