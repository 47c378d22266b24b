// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar "A".."Z", "#". Touching or sliding over a letter reports it through
 * OnLetterChange (once per change); lifting the finger or leaving the bar reports OutLetterSeacherBar.
 */
public class LetterSearchBar extends View {

    /** Told the letter under the finger whenever it changes. */
    public interface OnLetterChange {
        void letterChange(String letter);
    }

    /** Told when the finger leaves the bar (up, cancel, or out of its bounds), with the last letter. */
    public interface OutLetterSeacherBar {
        void outBar(String outLetter);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChange onLetterChange;
    private OutLetterSeacherBar outLetterSeacherBar;
    private int choose = -1;
    private String lastLetter;

    public LetterSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    public void setOutLetterSeacherBar(OutLetterSeacherBar outLetterSeacherBar) {
        this.outLetterSeacherBar = outLetterSeacherBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        float cell = height / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == choose);
            paint.setColor(i == choose ? Color.rgb(0x33, 0x66, 0xCC) : Color.DKGRAY);
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (action == MotionEvent.ACTION_MOVE && (x < 0 || x > getWidth() || y < 0 || y > getHeight())) {
                    leave();
                    return true;
                }
                int index = (int) (y / Math.max(1, getHeight()) * LETTERS.length);
                index = Math.max(0, Math.min(index, LETTERS.length - 1));
                if (index != choose) {
                    choose = index;
                    lastLetter = LETTERS[index];
                    if (onLetterChange != null) {
                        onLetterChange.letterChange(lastLetter);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                leave();
                return true;
            default:
                return true;
        }
    }

    private void leave() {
        if (choose == -1) {
            return;
        }
        choose = -1;
        invalidate();
        if (outLetterSeacherBar != null) {
            outLetterSeacherBar.outBar(lastLetter);
        }
    }
}
