// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.bitmap;

import com.selmelia.andframe.bigapple.cache.AnCacheUtils;

/** Settings shared by every AnBitmapUtils; they act on the process-wide bitmap memory cache. */
public class BitmapGlobalConfig {

    public void setMemoryCacheSize(int bytes) {
        AnCacheUtils.getBitmapMemoryCache().setMaxSize(bytes);
    }

    /** How long (ms) a loaded bitmap stays usable before it is loaded again. */
    public void setDefaultCacheExpiry(long millis) {
        AnCacheUtils.getBitmapMemoryCache().setExpiry(millis);
    }
}
