// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.cache;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/** Process-wide bitmap cache, bounded in bytes (least recently used goes first), with an optional expiry. */
public class BitmapMemoryCache {

    private final Map<String, Long> putTimes = new HashMap<String, Long>();
    private final LruCache<String, Bitmap> cache;
    private long expiryMillis;

    public BitmapMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (newValue == null) {
                    putTimes.remove(key);
                }
            }
        };
    }

    public synchronized Bitmap get(String key) {
        Bitmap bitmap = cache.get(key);
        Long time = putTimes.get(key);
        if (bitmap != null && expiryMillis > 0 && time != null
                && SystemClock.elapsedRealtime() - time > expiryMillis) {
            remove(key);
            return null;
        }
        return bitmap;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
        putTimes.put(key, SystemClock.elapsedRealtime());
    }

    public synchronized void remove(String key) {
        cache.remove(key);
        putTimes.remove(key);
    }

    public synchronized void removeAll() {
        cache.evictAll();
        putTimes.clear();
    }

    public synchronized void setMaxSize(int maxBytes) {
        cache.resize(maxBytes);
    }

    /** 0 or less: entries never expire. */
    public synchronized void setExpiry(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }
}
