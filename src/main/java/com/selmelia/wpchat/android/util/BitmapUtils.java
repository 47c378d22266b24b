/*
 * Loads, saves and displays bitmaps. getHttpBitmap and the save methods work synchronously on the
 * calling thread and log their I/O failures instead of throwing them. The load and clear methods
 * skip empty URLs, keys or null accounts, pick placeholder and failure bitmaps from drawable
 * resources or the ImagesResource map, and hand the request to AnBitmapUtilsFace, so its init must
 * already have run. bitmap2Bytes feeds the two-argument save, which writes PNG bytes, while the
 * four-argument save scales down and writes JPEG.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.resource.ImagesResource;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 * 
 */
public abstract class BitmapUtils {

    /**
     * Returns null for an empty url, for any exception during connect or read (logged), and when
     * BitmapFactory cannot decode the response body; the caller's thread blocks for up to the
     * timeouts below.
     */
    public static Bitmap getHttpBitmap(String url) {
        Bitmap bitmap = null;

        if (Validators.isEmpty(url)) {
            return bitmap;
        }

        try {
            URL myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            // Both the connect phase and each read are limited, to 6 s.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            conn.setDoInput(true);
            // Caching is off so every call fetches a fresh copy of the image.
            conn.setUseCaches(false);
            InputStream is = conn.getInputStream();
            // decodeStream reads the whole stream; a body that is not an image yields null instead
            // of an exception.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return bitmap;
    }

    /**
     * 将图片转换为字节数组
     * 
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100; a null bm throws
        // NullPointerException.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();

    }

    /**
     * 根据图片名字将图片保存到固定位置
     * 
     */
    public static void saveBitmap2FileName(Bitmap bm, String fileName) {
        try {
            byte[] bs = bitmap2Bytes(bm);
            // Commons IO creates missing parent directories; any failure, including a null bitmap,
            // is logged and no exception reaches the caller.
            org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(fileName), bs);
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * 根据图片名字将图片保存到固定位置
     * 
     * @param bitmapSrc
     *            源图片
     * @param dest
     *            保存到文件
     * @param width
     *            图片最大宽度，超出时等比缩放
     * @param height
     *            图片最大高度，超出时等比缩放
     */
    public static void saveBitmap2FileName(Bitmap bitmapSrc, String dest, int width, int height) {
        int w = bitmapSrc.getWidth();
        int h = bitmapSrc.getHeight();

        Bitmap bitmap = bitmapSrc;
        // Only shrinks: an image already within both limits is written at its own size.
        if (w > width || h > height) {
            float f;
            // Picks the smaller of the two ratios so both sides fit. Example: 2000x1000 into
            // 800x800 gives 0.4 and 0.8, so f = 0.4 and the result is 800x400.
            if ((float) width / w > (float) height / h) {
                f = (float) height / h;
            } else {
                f = (float) width / w;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(f, f);
            // filter true smooths the scaled pixels; the source bitmap is left as it is.
            bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, w, h, matrix, true);
        }

        OutputStream out = null;
        try {
            File file = new File(dest);
            createParentDirs(file);
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Saved as JPEG at quality 70 whatever the file extension in dest.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (IOException e) {
            LogUtils.error(e);
        } finally {
            if (out != null) {
                try {
                    // close flushes the buffered bytes to the file first. Errors are logged.
                    out.close();
                } catch (IOException e) {
                    LogUtils.error(e);
                }
            }
        }
    }

    /**
     * dest must contain a directory part: getParentFile returns null for a bare name and the
     * exists check would then throw outside the caller's IOException catch.
     */
    private static void createParentDirs(final File file) {
        final File parentPath = file.getParentFile();
        // If mkdirs cannot create the directory, the FileOutputStream that follows throws and the
        // caller's catch logs it.
        if (!parentPath.exists() || !parentPath.isDirectory()) {
            parentPath.mkdirs();
        }
    }

    /**
     * 大图片显示问题
     * 
     */
    public static void loadBigImg4QuestionUrl(Context context, ImageView view, final String photoUrl,
            boolean isShowOriginal) {
        // An empty URL leaves the view untouched, keeping whatever image it already shows.
        if (!Validators.isEmpty(photoUrl)) {
            // Both placeholders are decoded from resources on every call rather than shared
            // between calls.
            Bitmap onLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.img_default_wait_big);
            Bitmap failBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.img_default_failure_big);
            AnBitmapUtilsFace.display(view, photoUrl, onLoadingBitmap, failBitmap, isShowOriginal);
        }
    }

    /**
     * 大图片显示问题
     * 
     */
    public static void loadBigImg4QuestionUrl(Context context, ImageView view, final String photoUrl,
            ImageLoadCallBack imageLoadCallBack) {
        if (!Validators.isEmpty(photoUrl)) {
            Bitmap onLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.img_default_wait_big);
            Bitmap failBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.img_default_failure_big);
            // The callback is placed on the per-call config that AnBitmapUtilsFace builds for this
            // request.
            AnBitmapUtilsFace.display(view, photoUrl, onLoadingBitmap, failBitmap, imageLoadCallBack);
        }
    }

    /**
     * 小图片显示问题
     * 
     */
    public static void loadSmallImg4QuestionUrl(Context context, ImageView view, final String photoUrl,
            boolean isShowOriginal) {
        if (!Validators.isEmpty(photoUrl)) {
            Bitmap onLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.img_default_wait_small);
            Bitmap failBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.img_default_failure_small);
            AnBitmapUtilsFace.display(view, photoUrl, onLoadingBitmap, failBitmap, isShowOriginal);
        }
    }

    /**
     * 加载机构图片
     * 
     */
    public static void loadImg4AgencyUrl(Context context, ImageView view, final String headImage, boolean isShowOriginal) {
        if (!Validators.isEmpty(headImage)) {
            // Uses the same shared preloaded bitmap from ImagesResource for both loading and
            // failure, instead of decoding a resource.
            Bitmap onLoadingBitmap = ImagesResource.getLoadDefaultBitmapMap().get(R.drawable.tupian_bg_default);
            Bitmap failBitmap = ImagesResource.getLoadDefaultBitmapMap().get(R.drawable.tupian_bg_default);
            AnBitmapUtilsFace.display(view, headImage, onLoadingBitmap, failBitmap, isShowOriginal);
        }
    }

    /**
     * 加载机构图片
     * 
     */
    public static void loadImg4AgencyUrl(Context context, ImageView view, final String headImage, Bitmap onLoadingBitmap,
            Bitmap failBitmap, boolean isShowOriginal) {
        // Same as the overload above but with caller-chosen placeholder and failure bitmaps.
        if (!Validators.isEmpty(headImage)) {
            AnBitmapUtilsFace.display(view, headImage, onLoadingBitmap, failBitmap, isShowOriginal);
        }
    }

    /**
     * 加载圆角用户照片，比如说头像
     * 
     */
    public static void loadImg4RoundPhotoUrl(Context context, ImageView view, final String photoUrl,
            boolean isShowOriginal) {
        // Loading and failure both show the default person icon, and the request goes through
        // displayRound for a radius of 1000.
        if (!Validators.isEmpty(photoUrl)) {
            Bitmap onLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_defaultpers);
            Bitmap failBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon_defaultpers);
            AnBitmapUtilsFace.displayRound(view, photoUrl, onLoadingBitmap, failBitmap, isShowOriginal);
        }
    }

    /**
     * 加载圆角用户照片，比如说头像
     * 
     */
    public static void loadImg4RoundPhotoUrl(Context context, ImageView view, Account account, boolean isShowOriginal) {
        // A null account or one without a photo URL leaves the view as it is.
        if (account != null) {
            if (!Validators.isEmpty(account.getPhotoUrl())) {
                Bitmap onLoadingBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_defaultpers);
                Bitmap failBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_defaultpers);
                AnBitmapUtilsFace.displayRound(view, account.getPhotoUrl(), onLoadingBitmap, failBitmap,
                        isShowOriginal);
            }
        }
    }

    /**
     * 加载一般用图片
     * 
     */
    public static void loadImg4Url(Context context, ImageView view, final String photoUrl) {
        if (!Validators.isEmpty(photoUrl)) {
            // No placeholder or failure bitmap is chosen here; only the URL is passed on.
            AnBitmapUtilsFace.display(view, photoUrl);
        }
    }

    /**
     * 加载一般图片的Bitmap对象
     * 
     */
    public static void loadImg4Url(Context context, ImageView view, Account account) {
        if (account != null) {
            if (!Validators.isEmpty(account.getPhotoUrl())) {
                AnBitmapUtilsFace.display(view, account.getPhotoUrl());
            }
        }
    }

    /**
     * 加载一般图片的Bitmap对象
     * 
     */
    public static void loadImg4Url(Context context, ImageView view, Account account, int resid) {
        if (account != null) {
            if (!Validators.isEmpty(account.getPhotoUrl())) {
                // One decoded resource serves as both the loading and failure image, and
                // original-size display is off.
                Bitmap onLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), resid);
                Bitmap failBitmap = onLoadingBitmap;
                AnBitmapUtilsFace.display(view, account.getPhotoUrl(), onLoadingBitmap, failBitmap, false);
            }
        }
    }

    /**
     * 清楚全部的缓存的图片
     */
    public static void clearAll(Context context) {
        AnBitmapUtilsFace.clearCache();
    }

    /**
     * 清楚特定的图片
     */
    public static void clearByKey(Context context, final String key, AfterClearCacheListener afterClearCacheListener) {
        // An empty key is ignored, so the listener is not called in that case.
        if (!Validators.isEmpty(key)) {
            AnBitmapUtilsFace.clearCache(key, afterClearCacheListener);
        }
    }

}
