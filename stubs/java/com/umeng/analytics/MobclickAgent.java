// Stand-in for the Umeng analytics SDK (not on Maven Central): no-op, nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page-visit analytics; does nothing here.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
