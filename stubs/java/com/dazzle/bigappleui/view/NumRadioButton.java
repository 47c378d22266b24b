// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * A tab RadioButton that draws a count badge (the given background drawable with the number on
 * it) when the count is above 0. The badge's left edge sits offsetWidth dp right of the
 * button's centre, its top offsetHeight dp below the button's top.
 */
public class NumRadioButton extends RadioButton {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num;
    private Drawable badgeBg;
    private int offsetHeightPx;
    private int offsetWidthPx;

    public NumRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    /** Shows num on the badge drawable bgDrawableRes; num <= 0 hides the badge. */
    public void setNum(int num, int bgDrawableRes) {
        this.num = num;
        this.badgeBg = num > 0 ? getResources().getDrawable(bgDrawableRes, getContext().getTheme()) : null;
        invalidate();
    }

    public int getNum() {
        return num;
    }

    public void setOffsetHeightByDp(int dp) {
        offsetHeightPx = dpToPx(dp);
        invalidate();
    }

    public void setOffsetWidthByDp(int dp) {
        offsetWidthPx = dpToPx(dp);
        invalidate();
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num <= 0) {
            return;
        }
        String text = num > 99 ? "99+" : String.valueOf(num);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int pad = dpToPx(4);
        int h = Math.max(bounds.height() + pad * 2, dpToPx(16));
        int w = Math.max(bounds.width() + pad * 2, h);
        int left = getWidth() / 2 + offsetWidthPx;
        int top = offsetHeightPx;
        if (badgeBg != null) {
            badgeBg.setBounds(left, top, left + w, top + h);
            badgeBg.draw(canvas);
        }
        float baseline = top + h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, left + w / 2f, baseline, textPaint);
    }
}
