/*
 * Snapshots a view into a JPEG file at the given size, logging failures instead of throwing them.
 */
package com.selmelia.wpchat.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class CutViewUtils {

    /**
     * 
     * 截取控件
     * 
     * @param v
     *            控件
     * @param saveFilePath
     *            保存文件路径
     * @param bitmapWidth
     *            bitmap宽度
     * @param bitmapHeight
     *            bitmap高度
     */
    public static void cutView(View v, String saveFilePath, int bitmapWidth, int bitmapHeight) {
        // A null view or empty path does nothing and creates no file.
        if (v == null || TextUtils.isEmpty(saveFilePath)) {
            return;
        }
        OutputStream out = null;
        Bitmap bitmap = null;
        try {
            // The bitmap has the caller's size, not the view's; zero or negative sizes throw here
            // and are logged.
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view draws at its current layout, so it should already be measured and laid out.
            v.draw(canvas);
            
            out = new BufferedOutputStream(new FileOutputStream(saveFilePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            LogUtils.error("view截图出错，原因：", e);
        }finally {
            // compress has already encoded the image into the stream buffer, so recycling before
            // close loses no data.
            if(bitmap != null){
                bitmap.recycle();
            }
            System.gc();
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
