/*
 * Forwards the network and SD-card checks to the framework class of the same simple name, hence
 * the fully qualified calls, and converts dp to pixels.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;

public abstract class ContextUtils {

    /**
     * 是否有可用的网络连接
     */
    public static boolean hasNetwork(Context context) {
        return com.selmelia.andframe.bigapple.utils.ContextUtils.hasNetwork(context);
    }

    /**
     * 是否装有可写的SD卡
     */
    public static boolean hasSdCard() {
        return com.selmelia.andframe.bigapple.utils.ContextUtils.hasSdCard();
    }

    /**
     * dp转像素
     */
    public static int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: 3dp at density 1.5 gives 4.5 + 0.5, which
        // becomes 5px.
        return (int) (dpValue * scale + 0.5f);
    }
}
