// Stand-in for the ShareSDK social-share service (not on Maven Central): plain stand-in, nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * SDK entry point. Initialising does nothing in this stand-in.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
