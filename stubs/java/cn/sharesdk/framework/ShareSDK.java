// Stand-in for the ShareSDK social-share service (not on Maven Central): plain stand-in, nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * SDK entry point. Only records that it was initialised.
 */
public class ShareSDK {

    private static volatile boolean inited;

    public static void initSDK(Context context) {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }
}
