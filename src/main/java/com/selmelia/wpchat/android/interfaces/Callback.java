/*
 * Single no-argument, no-result hook that callers pass in to be called back.
 */
package com.selmelia.wpchat.android.interfaces;

public interface Callback {
    
    public void callback();
    
}
