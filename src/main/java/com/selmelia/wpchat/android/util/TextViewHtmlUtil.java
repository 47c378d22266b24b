/*
 * Renders sourceStr into a TextView as HTML, with an ImgGetter4Bq built from the context, the map
 * from ImagesResource.getBqImageMap() and the given width and height resolving its image tags.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.selmelia.wpchat.android.resource.ImagesResource;
import com.selmelia.wpchat.android.resource.ImgGetter4Bq;

public abstract class TextViewHtmlUtil {

    public static void setTextByBqImg(Context context, TextView textView, String sourceStr, int imgWidth, int imgHeight) {
        TextViewHtmlUtils.setTextByHtml(textView, sourceStr, new ImgGetter4Bq(context, ImagesResource.getBqImageMap(), imgWidth, imgHeight));
    }
}
