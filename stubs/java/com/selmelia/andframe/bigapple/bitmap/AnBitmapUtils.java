// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.cache.AnCacheUtils;
import com.selmelia.andframe.bigapple.cache.BitmapMemoryCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Loads images from http(s) URLs or local file paths on worker threads into ImageViews, with the
 * process-wide bitmap memory cache. The result is applied on the UI thread.
 */
public class AnBitmapUtils {

    private static final String TAG = "AnBitmapUtils";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BitmapGlobalConfig globalConfig = new BitmapGlobalConfig();
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    /** Uri each view was last asked to show, so a late result for a reused view is dropped. */
    private final Map<ImageView, String> viewUris = new WeakHashMap<ImageView, String>();

    public AnBitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapGlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public BitmapDisplayConfig getDefaultDisplayConfig() {
        return defaultDisplayConfig;
    }

    public void display(ImageView imageView, String uri) {
        display(imageView, uri, defaultDisplayConfig);
    }

    public void display(final ImageView imageView, final String uri, BitmapDisplayConfig displayConfig) {
        final BitmapDisplayConfig config = displayConfig == null ? defaultDisplayConfig : displayConfig;
        synchronized (viewUris) {
            viewUris.put(imageView, uri);
        }
        if (uri == null || uri.length() == 0) {
            failed(imageView, config);
            return;
        }

        final String key = cacheKey(uri, config);
        Bitmap cached = cache().get(key);
        if (cached != null) {
            completed(imageView, cached, config);
            return;
        }

        if (config.getLoadingBitmap() != null) {
            imageView.setImageBitmap(config.getLoadingBitmap());
        }
        final int[] size = targetSize(imageView, config);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = load(uri, size[0], size[1]);
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + uri, e);
                }
                if (loaded != null) {
                    cache().put(key, loaded);
                }
                final Bitmap bitmap = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (viewUris) {
                            if (!uri.equals(viewUris.get(imageView))) {
                                return;
                            }
                        }
                        if (bitmap != null) {
                            completed(imageView, bitmap, config);
                        } else {
                            failed(imageView, config);
                        }
                    }
                });
            }
        });
    }

    /** Whichever copy of uri is cached (the original first); the app passes no config. */
    public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig displayConfig) {
        Bitmap bitmap = cache().get(uri);
        return bitmap != null ? bitmap : cache().get(uri + "#reduced");
    }

    /** Drops both the original and the reduced-size copy of uri; listener may be null. */
    public void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        cache().remove(uri);
        cache().remove(uri + "#reduced");
        if (afterClearCacheListener != null) {
            afterClearCacheListener.afterClearCache(uri);
        }
    }

    public void clearCache() {
        cache().removeAll();
    }

    private static BitmapMemoryCache cache() {
        return AnCacheUtils.getBitmapMemoryCache();
    }

    private static String cacheKey(String uri, BitmapDisplayConfig config) {
        return config.isShowOriginal() ? uri : uri + "#reduced";
    }

    private void completed(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        if (config.getRoundPx() > 0) {
            bitmap = roundCorners(bitmap, config.getRoundPx());
        }
        if (config.getImageLoadCallBack() != null) {
            config.getImageLoadCallBack().loadCompleted(imageView, bitmap, config);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void failed(ImageView imageView, BitmapDisplayConfig config) {
        if (config.getImageLoadCallBack() != null) {
            config.getImageLoadCallBack().loadFailed(imageView, config);
        } else if (config.getLoadFailedBitmap() != null) {
            imageView.setImageBitmap(config.getLoadFailedBitmap());
        }
    }

    /** {0, 0} = original size; else the view's size, or the screen's when the view is not laid out. */
    private int[] targetSize(ImageView imageView, BitmapDisplayConfig config) {
        if (config.isShowOriginal()) {
            return new int[] { 0, 0 };
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : metrics.widthPixels;
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : metrics.heightPixels;
        return new int[] { width, height };
    }

    private static Bitmap load(String uri, int width, int height) throws IOException {
        byte[] data;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    data = IOUtils.toByteArray(in);
                }
            } finally {
                conn.disconnect();
            }
        } else {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            data = FileUtils.readFileToByteArray(new java.io.File(path));
        }
        return decode(data, width, height);
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap roundCorners(Bitmap bitmap, int roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
