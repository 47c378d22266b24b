/*
 * Decodes an image file at reduced resolution in two passes. A bounds-only pass reads the image
 * size, calculateInSampleSize picks a power-of-two sample factor against the requested size, and a
 * second pass decodes the pixels with that factor.
 */
package com.selmelia.wpchat.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按需要的尺寸缩小采样解码图片，避免大图占用过多内存
 */
public abstract class BitmapDecoderUtils {

    /**
     * 解码文件，采样后的宽高不小于reqWidth/reqHeight；文件不存在或不是图片时返回null
     */
    public static Bitmap decodeSampledBitmapFromFile(String fileName, int reqWidth, int reqHeight) {
        if (fileName == null || !new File(fileName).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass decodes no pixels; it only fills outWidth and outHeight for the factor
        // calculation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * Example: a 4000x3000 image with a request of 800x600 gives halves of 2000 and 1500. The loop
     * doubles to 2, then to 4, and stops when 1500/4=375 falls below 600. It returns 4, so the
     * image decodes at 1000x750, which still covers the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative request, or an image already within the request, keeps factor 1,
        // which means full size.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // 取2的幂，保证采样后仍不小于需要的尺寸
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
