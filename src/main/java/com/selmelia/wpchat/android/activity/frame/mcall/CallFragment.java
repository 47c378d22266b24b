/*
 * Base fragment that sends action codes up to its host activity and, by default, ignores action
 * codes the activity sends down.
 */
package com.selmelia.wpchat.android.activity.frame.mcall;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 当Fragment被包含在Activity中会用到的类
 */
public class CallFragment extends Fragment implements CallByActivityListener {
	private CallByFragmentListener callByFragmentListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement CallByFragmentListener or this cast throws.
		this.callByFragmentListener = (CallByFragmentListener)activity;
	}

	/**
	 * Works only after onAttach has set the listener.
	 */
	protected void callActivity(int action, Object... params) {
		this.callByFragmentListener.callByFragment(action, params);
	}

	@Override
	public void callByActivity(int action, Object... params) {

	}

}
