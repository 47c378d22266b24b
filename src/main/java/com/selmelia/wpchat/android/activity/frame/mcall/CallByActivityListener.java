/*
 * Callback a fragment receives from its host activity, keyed by action code.
 */
package com.selmelia.wpchat.android.activity.frame.mcall;

//当Fragment被包含在Activity中会有这个接口
public interface CallByActivityListener {
    public void callByActivity(int action, Object... params);
}
