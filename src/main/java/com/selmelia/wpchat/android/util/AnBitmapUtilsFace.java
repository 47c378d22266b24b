/*
 * Keeps one process-wide image loader and forwards display, cache lookup and cache clearing to it.
 * init must run before any other call, since getInstance throws until then. init sets cache sizes
 * and expiry and installs a default load callback; for a view whose tag holds an Integer, that
 * callback rounds the bitmap's corners by that radius before showing it, on success and on failure
 * alike. The multi-argument display overloads build a fresh per-call config from the given bitmaps
 * and flags.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.bitmap.AnBitmapUtils;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.wpchat.android.view.RoundImageView;

/**
 * andbitmap 工具类
 * 
 */
public abstract class AnBitmapUtilsFace {

    /**
     * Null until init runs; only init assigns it, so after the first call it is never replaced.
     */
    private static AnBitmapUtils instance;

    public static void init(Context application) {
        // A second init call is ignored, even with a different Context, so the first settings stay
        // in place.
        if (instance == null) {
            instance = new AnBitmapUtils(application);
            instance.getGlobalConfig().setMemoryCacheSize(5 * 1024 * 1024);
            instance.getDefaultDisplayConfig().setShowOriginal(false);
            instance.getGlobalConfig().setDefaultCacheExpiry(1000 * 60 * 30);
            instance.getDefaultDisplayConfig().setImageLoadCallBack(new ImageLoadCallBack() {
                @Override
                public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                    // Any non-null tag is cast to Integer and used as the corner radius; a tag of
                    // another type throws ClassCastException here.
                    Object tag = imageView.getTag();
                    if (null != tag) {
                        Integer roundPx = (Integer) tag;
                        imageView.setImageBitmap(RoundImageView.getRoundedCornerBitmap(bitmap, roundPx));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void loadFailed(ImageView imageView, BitmapDisplayConfig displayConfig) {
                    // Same tag rule as loadCompleted, applied to the failure bitmap of the config
                    // passed in.
                    Object tag = imageView.getTag();
                    if (null != tag) {
                        Integer roundPx = (Integer) tag;
                        imageView.setImageBitmap(RoundImageView.getRoundedCornerBitmap(
                                displayConfig.getLoadFailedBitmap(), roundPx));
                    } else {
                        imageView.setImageBitmap(displayConfig.getLoadFailedBitmap());
                    }
                }
            });
            // Overrides the expiry set above with a value 144 times 1000 * 60 * 30; the memory
            // size line below repeats the earlier 5 * 1024 * 1024.
            instance.getGlobalConfig().setDefaultCacheExpiry(259200000);
            instance.getGlobalConfig().setMemoryCacheSize(5 * 1024 * 1024);
        }
    }

    /**
     * @Description 获得单例对象
     */
    public static AnBitmapUtils getInstance() {
        // Using the loader before init is reported as an unchecked exception rather than by
        // returning null.
        if (instance == null) {
            throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
        }
        return instance;
    }

    public static void display(ImageView imageView, String uri) {
        getInstance().display(imageView, uri);
    }

    public static void display(ImageView imageView, String uri, BitmapDisplayConfig other) {
        getInstance().display(imageView, uri, other);
    }

    /**
     * Builds a fresh config per call, so these loading and failure bitmaps apply only to this
     * request.
     */
    public static void display(ImageView imageView, String uri, Bitmap onLoadingBitmap, Bitmap failBitmap,
            boolean isShowOriginal) {
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadingBitmap(onLoadingBitmap);
        displayConfig.setLoadFailedBitmap(failBitmap);
        displayConfig.setShowOriginal(isShowOriginal);
        getInstance().display(imageView, uri, displayConfig);
    }

    /**
     * Unlike the overload above, the original-size flag is left at the new config's default.
     */
    public static void display(ImageView imageView, String uri, Bitmap onLoadingBitmap, Bitmap failBitmap,
            ImageLoadCallBack imageLoadCallBack) {
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadingBitmap(onLoadingBitmap);
        displayConfig.setLoadFailedBitmap(failBitmap);
        displayConfig.setImageLoadCallBack(imageLoadCallBack);
        getInstance().display(imageView, uri, displayConfig);
    }

    public static void displayRound(ImageView imageView, String uri, Bitmap onLoadingBitmap, Bitmap failBitmap,
            boolean isShowOriginal) {
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        displayConfig.setLoadingBitmap(onLoadingBitmap);
        displayConfig.setLoadFailedBitmap(failBitmap);
        // Requests a corner radius of 1000 through the config itself, independent of the view tag
        // read by the default callback.
        displayConfig.setRoundPx(1000);
        displayConfig.setShowOriginal(isShowOriginal);
        getInstance().display(imageView, uri, displayConfig);
    }

    public static Bitmap getBitmapFromCache(String uri) {
        // Looks up uri in the loader's cache, passing null as the lookup's second argument.
        return getInstance().getBitmapFromCache(uri, null);
    }

    /**
     * 清除指定url的改图片缓存
     */
    public static void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        getInstance().clearCache(uri, afterClearCacheListener);
    }

    /**
     * 清除缓存的所有bitmap
     */
    public static void clearCache() {
        getInstance().clearCache();
    }
}
