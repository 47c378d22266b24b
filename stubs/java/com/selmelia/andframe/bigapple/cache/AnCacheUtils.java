// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.cache;

/** The process-wide in-memory caches. */
public class AnCacheUtils {

    private static final ObjectMemoryCache OBJECT_MEMORY_CACHE = new ObjectMemoryCache();

    /** 4 MB until AnBitmapUtils' global config sets another size. */
    private static final BitmapMemoryCache BITMAP_MEMORY_CACHE = new BitmapMemoryCache(4 * 1024 * 1024);

    public static ObjectMemoryCache getObjectMemoryCache() {
        return OBJECT_MEMORY_CACHE;
    }

    public static BitmapMemoryCache getBitmapMemoryCache() {
        return BITMAP_MEMORY_CACHE;
    }
}
