/*
 * Turns height changes of this layout into keyboard shown and hidden callbacks.
 */
package com.selmelia.wpchat.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 能感知软键盘弹出/收起的RelativeLayout(窗口需为adjustResize)：宽度不变而高度变小视为键盘弹出，变大视为收起
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    /**
     * 软键盘状态改变监听
     */
    public interface OnKeyBoardStateChangListener {
        void onKeyBoardStateChanged(boolean isShow);
    }

    /**
     * Null until set; with no listener, size changes are ignored.
     */
    private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 第一次布局(oldh为0)和横竖屏切换(宽度改变)不算键盘变化
        if (onKeyBoardStateChangListener == null || oldh == 0 || w != oldw) {
            return;
        }

        // Example: a height of 1800 shrinking to 1000 at the same width reports shown, and growing
        // back reports hidden. An unchanged height reports nothing.
        if (h < oldh) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(true);
        } else if (h > oldh) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(false);
        }
    }

    public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener onKeyBoardStateChangListener) {
        this.onKeyBoardStateChangListener = onKeyBoardStateChangListener;
    }
}
