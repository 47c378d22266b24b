// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.textviewhtml;

import android.text.Html;
import android.widget.TextView;

/** Sets HTML text (font colours, images) on a TextView. */
public class TextViewHtmlUtils {

    public static void setTextByHtml(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
    }

    public static void setTextByHtml(TextView textView, String html, Html.ImageGetter imageGetter) {
        textView.setText(Html.fromHtml(html, imageGetter, null));
    }
}
