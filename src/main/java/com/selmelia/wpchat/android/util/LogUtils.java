/*
 * Sends debug and error lines to the Android log under one tag. Each message goes through
 * String.valueOf, so a null message prints as "null" rather than being passed on as null.
 */
package com.selmelia.wpchat.android.util;

import android.util.Log;

/**
 * 日志工具，tag为"wpchat"
 */
public abstract class LogUtils {

    public static final String TAG = "wpchat";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        Log.e(TAG, t == null ? "" : String.valueOf(t.getMessage()), t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
