// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/** Toasts, shown directly or posted through a Handler (for callers off the UI thread). */
public class ToastUtils {

    public static void displayTextShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void displayTextLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void displayTextShort2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextShort(context, text);
            }
        });
    }

    public static void displayTextLong2Handler(final Context context, final String text, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayTextLong(context, text);
            }
        });
    }
}
