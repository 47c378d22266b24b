/*
 * Callback that reports a changed integer amplitude value.
 */
package com.selmelia.wpchat.android.view.listener;

public interface OnProgressListener {
    
    void onProgressChanged(int amp);
}
