/*
 * Callback that reports a new boolean checked state.
 */
package com.selmelia.wpchat.android.view.listener;

public interface OnChangedListener {
    public void OnChanged(boolean CheckState);
}
