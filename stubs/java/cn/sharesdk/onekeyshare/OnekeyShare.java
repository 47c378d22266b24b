// Stand-in for the ShareSDK social-share service (not on Maven Central): plain stand-in, nothing leaves the device.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;

/**
 * The one-key share sheet. This stand-in shows nothing and sends nothing: show() records the
 * share (getLastShown() returns it, e.g. for a test) and logs it. paramsFor(platformName) gives
 * what would go to one platform, after the customize callback.
 */
public class OnekeyShare {

    private static volatile OnekeyShare lastShown;

    private final Platform.ShareParams params = new Platform.ShareParams();
    private boolean ssoDisabled;
    private ShareContentCustomizeCallback customizeCallback;

    /** The last share handed to show(), or null. */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public static void clearLastShown() {
        lastShown = null;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }

    public void setTitle(String title) { params.setTitle(title); }
    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
    public void setText(String text) { params.setText(text); }
    public void setImagePath(String imagePath) { params.setImagePath(imagePath); }
    public void setUrl(String url) { params.setUrl(url); }
    public void setComment(String comment) { params.setComment(comment); }
    public void setSite(String site) { params.setSite(site); }
    public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }

    public String getTitle() { return params.getTitle(); }
    public String getTitleUrl() { return params.getTitleUrl(); }
    public String getText() { return params.getText(); }
    public String getImagePath() { return params.getImagePath(); }
    public String getUrl() { return params.getUrl(); }
    public String getComment() { return params.getComment(); }
    public String getSite() { return params.getSite(); }
    public String getSiteUrl() { return params.getSiteUrl(); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /** What would be sent to the named platform: a copy of the content, changed by the callback. */
    public Platform.ShareParams paramsFor(String platformName) {
        Platform.ShareParams p = new Platform.ShareParams();
        p.setTitle(params.getTitle());
        p.setTitleUrl(params.getTitleUrl());
        p.setText(params.getText());
        p.setImagePath(params.getImagePath());
        p.setUrl(params.getUrl());
        p.setComment(params.getComment());
        p.setSite(params.getSite());
        p.setSiteUrl(params.getSiteUrl());
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform(platformName), p);
        }
        return p;
    }

    /** Records the share; no sheet is shown and nothing is sent. */
    public void show(Context context) {
        lastShown = this;
        Log.i("ShareSDK", "share (stand-in, not sent): title=" + params.getTitle() + ", text=" + params.getText()
                + ", url=" + params.getUrl());
    }
}
