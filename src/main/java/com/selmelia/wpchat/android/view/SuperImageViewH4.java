/*
 * Tells a tap from a long press itself. A runnable posted with a delay on touch down fires the
 * long click. Lifting the finger before then cancels it and fires a normal click instead.
 */
package com.selmelia.wpchat.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 看大图用的ImageView：轻点触发点击监听，按住超过setLongClickTime设定的时间触发长按监听
 */
public class SuperImageViewH4 extends ImageView {

    // 长按时间(毫秒)
    private int longClickTime = ViewConfiguration.getLongPressTimeout();

    /**
     * Set by the runnable, so the following UP does not also fire a click.
     */
    private boolean longClicked;

    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            longClicked = true;
            performLongClick();
        }
    };

    public SuperImageViewH4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongClickTime(int longClickTime) {
        this.longClickTime = longClickTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longClicked = false;
                // Reset on each DOWN; the delay used is the value of longClickTime at that moment.
                postDelayed(longClickRunnable, longClickTime);
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longClickRunnable);
                if (!longClicked) {
                    performClick();
                }
                break;
            // A cancelled gesture fires neither kind of click.
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longClickRunnable);
                break;
            default:
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }
}
