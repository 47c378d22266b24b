// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

/** Replaces the default "set the bitmap" step; called on the UI thread. */
public interface ImageLoadCallBack {

    void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig);

    void loadFailed(ImageView imageView, BitmapDisplayConfig displayConfig);
}
