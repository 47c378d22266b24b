// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.log;

import android.util.Log;

/** Logging under one tag. */
public class LogUtils {

    private static final String TAG = "andframe";

    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
