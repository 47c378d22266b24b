/*
 * Base activity that finds a fragment by tag and passes it an action code, and by default ignores
 * action codes sent up from fragments.
 */
package com.selmelia.wpchat.android.activity.frame.mcall;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.selmelia.andframe.bigapple.ioc.app.AnFragmentActivity;

public class CallFragmentActivity extends AnFragmentActivity implements CallByFragmentListener {

    @Override
    public void callByFragment(int action, Object... params) {
    	
    }
    
    protected void callFragment(String tag, int action, Object... params){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // An unknown tag is only logged, so the action is silently dropped.
        if(fragment == null){
        	Log.d("------------------------", "没有这个Fragment");
        }else{
        	// The tagged fragment must implement CallByActivityListener, as CallFragment does, or
        	// this cast throws.
        	CallByActivityListener callByActivityListener = (CallByActivityListener)fragment;
        	callByActivityListener.callByActivity(action, params);
        }
    }
}
