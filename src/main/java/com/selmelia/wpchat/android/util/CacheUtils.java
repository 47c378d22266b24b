/*
 * Guards the framework's in-memory object cache: an empty or null key reads as null and is ignored
 * on write and remove, and a null object is never stored, so a null read means the key was absent
 * or empty.
 */
package com.selmelia.wpchat.android.util;

import android.text.TextUtils;

import com.selmelia.andframe.bigapple.cache.AnCacheUtils;

/**
 * 缓存工具类
 * 
 */
public abstract class CacheUtils {

    /**
     * 根据key从应用缓存中获取对象，如果没有返回空
     */
    public static Object getObjectFromCache(final String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return AnCacheUtils.getObjectMemoryCache().get(key);
    }

    /**
     * 向应用缓存当中写入数据
     * 
     */
    public static void setObjectToCache(final String key, final Object object) {
        if (!TextUtils.isEmpty(key) && object != null) {
            AnCacheUtils.getObjectMemoryCache().put(key, object);
        }
    }

    /**
     * 从应用缓存中删除数据
     */
    public static void removeObjectFromCache(final String key) {
        if (!TextUtils.isEmpty(key)) {
            AnCacheUtils.getObjectMemoryCache().remove(key);
        }
    }

    /**
     * 清除全部缓存
     */
    public static void clearAll() {
        // Clears the bitmap memory cache too, not only the objects.
        AnCacheUtils.getObjectMemoryCache().removeAll();
        AnCacheUtils.getBitmapMemoryCache().removeAll();
    }
}
