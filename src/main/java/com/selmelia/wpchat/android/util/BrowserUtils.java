/*
 * Opens a URL in whatever app handles ACTION_VIEW; the NEW_TASK flag lets the call start from a
 * non-Activity context.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class BrowserUtils {

    /**
     * 用浏览器打开网址
     */
    public static void browser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
