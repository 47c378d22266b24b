/*
 * Shrinks and turns photos into size-limited JPEG files, and draws small bitmaps for the UI: a red
 * unread-count badge and a microphone whose level rises with recording volume. changeOppositeSize
 * decodes a sampled bitmap and, when asked, reads the EXIF turn through readPictureDegree. It then
 * scales and rotates in one Matrix pass before saving. compressImage takes the same path with a
 * fixed 900-pixel box and rotation on. The path helpers only join folder constants from Constants
 * with an account or question id.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.selmelia.wpchat.android.R;
import com.selmelia.wpchat.android.common.Constants;

import java.io.File;

/**
 * 图片处理
 */
public abstract class ImageUtils {

    /** 提问图片压缩后的最大边长 */
    private static final int COMPRESS_MAX_SIZE = 900;

    /**
     * 把src按比例缩小到maxWidth x maxHeight以内，以JPEG保存到dest
     * 
     * @param rotate
     *            是否按照片的EXIF方向信息转正(拍照的图片)
     * @return 保存的图片，失败返回null
     */
    public static Bitmap changeOppositeSize(String src, String dest, int maxWidth, int maxHeight, boolean rotate) {
        try {
            Bitmap bitmap = BitmapDecoderUtils.decodeSampledBitmapFromFile(src, maxWidth, maxHeight);
            if (bitmap == null) {
                return null;
            }

            // The degree is only ever 0, 90, 180 or 270, so the box swap below only needs to test
            // the two quarter turns.
            int degree = rotate ? readPictureDegree(src) : 0;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // 转过90度时宽高对调
            int boxW = (degree == 90 || degree == 270) ? maxHeight : maxWidth;
            int boxH = (degree == 90 || degree == 270) ? maxWidth : maxHeight;
            // The scale never goes above 1, so small images are not enlarged. Example: a 1200x1600
            // decode with degree 90 and a 900x900 box gives min(1, 900/1200, 900/1600) = 0.5625,
            // so 675x900 before turning and 900x675 after.
            float scale = Math.min(1f, Math.min((float) boxW / w, (float) boxH / h));

            // When neither a shrink nor a turn is needed, the decoded bitmap is saved as it is,
            // with no extra copy.
            if (scale < 1f || degree != 0) {
                Matrix matrix = new Matrix();
                // Scale is applied first and rotation after it; the factor is the same on both
                // axes, so this order does not change the final size.
                matrix.postScale(scale, scale);
                if (degree != 0) {
                    matrix.postRotate(degree);
                }
                // Filter true smooths the pixels while shrinking.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            }

            BitmapUtils.saveBitmap2FileName(bitmap, dest, bitmap.getWidth(), bitmap.getHeight());
            // Success is judged only by the dest file existing after the save, and the in-memory
            // bitmap is returned alongside it.
            if (!new File(dest).exists()) {
                return null;
            }
            return bitmap;
        } catch (Throwable e) {
            // Catching Throwable also covers OutOfMemoryError from large decodes; any failure is
            // logged and becomes null.
            LogUtils.error("图片压缩失败：" + src, e);
            return null;
        }
    }

    /**
     * 压缩图片(相册或拍照的图片)到dest，按方向转正
     * 
     * @return 压缩后的图片，失败返回null
     */
    public static Bitmap compressImage(Context context, String src, String dest) {
        return changeOppositeSize(src, dest, COMPRESS_MAX_SIZE, COMPRESS_MAX_SIZE, true);
    }

    /**
     * 照片的EXIF旋转角度
     */
    private static int readPictureDegree(String path) {
        // Any error opening or reading the EXIF data counts as 0. So does any orientation other
        // than the three plain turns, mirrored values included.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 未读数的红色圆标，超过99显示"99+"
     */
    public static Bitmap getUnreadBitmap(Resources res, int num) {
        float density = res.getDisplayMetrics().density;
        String text = num > 99 ? "99+" : String.valueOf(num);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);

        // Sizes are in dp scaled by density and rounded with +0.5. At density 2 the badge is 40
        // pixels tall, and its width is the text width plus 10dp, never less than the height, so
        // short counts get a square box.
        int height = (int) (20 * density + 0.5f);
        int width = Math.max(height, (int) (paint.measureText(text) + 10 * density + 0.5f));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable bg = res.getDrawable(R.drawable.icon_red);
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean from the middle
        // centres the glyphs vertically instead of putting the baseline at the middle.
        float baseline = height / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, width / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * 录音时的麦克风音量图：麦克风图上按音量(0~1)从下往上画出音量图
     */
    public static Bitmap getVoiceBitmap(Context context, float amplitude) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        Drawable microphone = res.getDrawable(R.drawable.voice_record_microphone);
        Drawable volume = res.getDrawable(R.drawable.voice_record_volume);

        // Falls back to 60x90 dp when the microphone drawable has no intrinsic size, such as a
        // plain color.
        int width = microphone.getIntrinsicWidth() > 0 ? microphone.getIntrinsicWidth() : (int) (60 * density);
        int height = microphone.getIntrinsicHeight() > 0 ? microphone.getIntrinsicHeight() : (int) (90 * density);
        // The amplitude is clamped to 0..1, so out-of-range levels draw an empty or a full meter.
        float amp = Math.max(0f, Math.min(1f, amplitude));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        microphone.setBounds(0, 0, width, height);
        microphone.draw(canvas);

        // Example: height 90 and amplitude 0.5 give top 45, so the lower half of the volume image
        // shows; amplitude 0 gives top 90 and nothing is drawn.
        int top = height - (int) (height * amp);
        if (top < height) {
            canvas.save();
            canvas.clipRect(new Rect(0, top, width, height));
            // The volume image keeps the full bounds and is clipped, not squeezed, so its lower
            // part shows at the same scale as the microphone.
            volume.setBounds(0, 0, width, height);
            volume.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * 头像大图路径
     */
    public static String getProfilePathBig(String accountId) {
        return Constants.PROFILE_PATH + accountId + ".jpg";
    }

    /**
     * 头像小图路径
     */
    public static String getProfilePathSmall(String accountId) {
        // The small picture sits in the same folder as the big one, with a _small suffix.
        return Constants.PROFILE_PATH + accountId + "_small.jpg";
    }

    /**
     * 问题图片的保存目录
     */
    public static String getQuestionPicSavePath(String questionId) {
        return Constants.QUESTION_PIC_PATH + questionId + "/";
    }
}
