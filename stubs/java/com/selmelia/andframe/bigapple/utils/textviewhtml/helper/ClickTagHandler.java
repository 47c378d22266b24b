// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.textviewhtml.helper;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

/**
 * Makes the text inside &lt;clicktag&gt;...&lt;/clicktag&gt; clickable, calling the listener
 * (the TextView needs LinkMovementMethod).
 */
public class ClickTagHandler implements Html.TagHandler {

    private final View.OnClickListener onClickListener;
    private int start;

    public ClickTagHandler(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"clicktag".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            start = output.length();
        } else if (output.length() > start) {
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClickListener.onClick(widget);
                }
            }, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
