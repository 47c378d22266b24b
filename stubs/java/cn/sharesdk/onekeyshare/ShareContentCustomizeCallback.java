// Stand-in for the ShareSDK social-share service (not on Maven Central): plain stand-in, nothing leaves the device.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Lets the app change the share content per platform just before it is sent.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
