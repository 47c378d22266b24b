// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.textviewhtml.span;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/** Spannable text helpers. */
public class SpannableStringUtils {

    /** text drawn as the drawable (e.g. an emoticon code shown as its picture). */
    public static SpannableString getImageSpan(Context context, String text, int drawableRes) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ImageSpan(context, drawableRes), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
