// Stand-in for the Alipay billing library behind pay.api (not published): written from its callers in this app.
package com.selmelia.wpchat.android.pay.api;

import android.app.Activity;

/**
 * Result of a pay request, called on the UI thread.
 */
public interface PayCallBack {

    void onSuccess(Activity activity, PayResult result);

    void onFailure(Activity activity, short errcode);
}
