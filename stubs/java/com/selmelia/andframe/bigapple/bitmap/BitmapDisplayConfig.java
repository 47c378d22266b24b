// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.bitmap;

import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/** Options for one display call. */
public class BitmapDisplayConfig {

    private Bitmap loadingBitmap;
    private Bitmap loadFailedBitmap;
    /** false: decoded at a reduced size fitting the view. */
    private boolean showOriginal;
    private ImageLoadCallBack imageLoadCallBack;
    /** > 0: corners rounded with this radius in pixels. */
    private int roundPx;

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadFailedBitmap() {
        return loadFailedBitmap;
    }

    public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
        this.loadFailedBitmap = loadFailedBitmap;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }

    public int getRoundPx() {
        return roundPx;
    }

    public void setRoundPx(int roundPx) {
        this.roundPx = roundPx;
    }
}
