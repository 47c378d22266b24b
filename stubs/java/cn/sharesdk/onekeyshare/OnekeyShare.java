// Stand-in for the ShareSDK social-share service (not on Maven Central): plain stand-in, nothing leaves the device.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;

/**
 * The one-key share sheet. This stand-in shows nothing and sends nothing: show() records the
 * share (getLastShown() returns it) and logs it. No platform is ever picked, so the customize
 * callback is never called.
 */
public class OnekeyShare {

    private static volatile OnekeyShare lastShown;

    private final Platform.ShareParams params = new Platform.ShareParams();

    /** The last share handed to show(), or null. */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public static void clearLastShown() {
        lastShown = null;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { params.setTitle(title); }
    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
    public void setText(String text) { params.setText(text); }
    public void setImagePath(String imagePath) { params.setImagePath(imagePath); }
    public void setUrl(String url) { params.setUrl(url); }
    public void setComment(String comment) { params.setComment(comment); }
    public void setSite(String site) { params.setSite(site); }
    public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }

    public String getText() { return params.getText(); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    /** Records the share; no sheet is shown and nothing is sent. */
    public void show(Context context) {
        lastShown = this;
        Log.i("ShareSDK", "share (stand-in, not sent): title=" + params.getTitle() + ", text=" + params.getText()
                + ", url=" + params.getUrl());
    }
}
