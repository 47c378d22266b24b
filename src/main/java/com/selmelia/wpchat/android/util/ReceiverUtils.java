/*
 * Null-guarded wrappers that register a BroadcastReceiver with a Context for a single action
 * string and unregister it again; a null receiver makes either call a no-op.
 */
package com.selmelia.wpchat.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverUtils {

    /**
     * 反注册Reveiver
     * @param context
     * @param receiver
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册Receiver
     * @param context
     * @param receiver
     * @param IntentFilterStr
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String IntentFilterStr) {
        if (receiver != null) {
            // The filter matches only the one action given, and the same receiver must later go to
            // unregisterReceiver to stop delivery.
            context.registerReceiver(receiver, new IntentFilter(IntentFilterStr));
        }
    }
}
