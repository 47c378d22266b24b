// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.bitmap;

/** Told when AnBitmapUtils.clearCache(uri, listener) has removed the entry. */
public interface AfterClearCacheListener {
    void afterClearCache(String uri);
}
