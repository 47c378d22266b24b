// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * A list row whose content slides left on a horizontal swipe to show a "behind" panel (e.g. a
 * delete button) of the given width, laid out just right of the content.
 */
public class SwipeView extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;

    private View content;
    private View behind;
    private int behindWidth;
    private boolean canSwipe = true;
    private boolean showBehind;

    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeView(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the row content in front and the panel behind it (replaces any earlier pair). */
    public void addContentAndBehind(View content, View behind) {
        removeAllViews();
        this.content = content;
        this.behind = behind;
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT));
        addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Width of the behind panel, from a dimen resource. */
    public void setBehindWidthRes(int dimenRes) {
        behindWidth = getResources().getDimensionPixelSize(dimenRes);
        requestLayout();
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    public boolean isShowBehind() {
        return showBehind;
    }

    /** Slides the content back over the panel. */
    public void showContent() {
        showBehind = false;
        smoothScrollTo(0);
    }

    /** Slides the content left to show the panel. */
    public void showBehind() {
        showBehind = true;
        smoothScrollTo(behindWidth);
    }

    private void smoothScrollTo(int x) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int dx = x - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        if (behind != null) {
            behind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (behind != null) {
            behind.layout(width, 0, width + behindWidth, height);
        }
        if (scroller.isFinished()) {
            scrollTo(showBehind ? behindWidth : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    startDrag(ev.getX());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(x - downX);
                    if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                        startDrag(x);
                    }
                }
                if (dragging) {
                    int newX = (int) (getScrollX() + lastX - x);
                    scrollTo(Math.max(0, Math.min(newX, behindWidth)), 0);
                    lastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getScrollX() > behindWidth / 2) {
                        showBehind();
                    } else {
                        showContent();
                    }
                } else if (showBehind && event.getAction() == MotionEvent.ACTION_UP) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
