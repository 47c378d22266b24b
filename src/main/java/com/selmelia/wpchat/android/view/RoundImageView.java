/*
 * Clips a bitmap to a rounded rectangle: it draws an opaque round shape, then paints the image
 * over it with SRC_IN.
 */
package com.selmelia.wpchat.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角图片
 */
public class RoundImageView {

    /**
     * 把图片裁成圆角，roundPx为圆角半径(像素)，超过短边一半时按短边一半算(如1000)，方图即为圆形。bitmap为null时返回null
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        if (bitmap == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // 半径不超过边长的一半
        float radius = Math.min(roundPx, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this color matters. SRC_IN keeps image pixels where the shape is
        // opaque and leaves the corners transparent.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // 只保留与圆角矩形重叠的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
