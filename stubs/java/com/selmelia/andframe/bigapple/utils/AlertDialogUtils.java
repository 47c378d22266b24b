// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/** Simple alert dialogs. */
public class AlertDialogUtils {

    /** One-button dialog; the button just closes it. */
    public static void displayAlert(Context context, String title, String message, String buttonText) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null)
                .show();
    }

    /** displayAlert posted through handler (for callers off the UI thread). */
    public static void displayAlert2Handler(final Context context, final String title, final String message,
            final String buttonText, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayAlert(context, title, message, buttonText);
            }
        });
    }

    /** List of items; a click calls listener.onClick(dialog, index) and closes the dialog. */
    public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable, String[] items,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable).setItems(items, listener).show();
    }
}
