/*
 * Callback an activity receives from a fragment, keyed by action code.
 */
package com.selmelia.wpchat.android.activity.frame.mcall;

public interface CallByFragmentListener {
	public void callByFragment(int action, Object... params);
}
