// Stand-in for the Alipay billing library behind pay.api (not published): written from its callers in this app.
package com.selmelia.wpchat.android.pay.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selmelia.wpchat.android.pay.util.http.RequestParams;

/**
 * Billing stand-in: no payment service is reached and no money moves. pay() ANSWERS UNPAID:
 * it calls the config's PayCallBack.onFailure(activity, ERR_NOT_PAID) on the UI thread.
 * Only a test may switch it to answer paid, with answerPaidForTest(true) (nothing in the app
 * calls it); then onSuccess(activity, PayResult) is called instead.
 */
public class AlipayClient {

    /** Error code given to onFailure: the payment did not take place. */
    public static final short ERR_NOT_PAID = 4000;

    private static volatile boolean answerPaid;

    private final PayConfig config;
    private final Activity activity;

    public AlipayClient(PayConfig config, Activity activity) {
        this.config = config;
        this.activity = activity;
    }

    /** For tests only: make pay() answer paid (true) or unpaid (false, the default). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Answers the request through the config's callback, posted to the UI thread. */
    public void pay(final RequestParams params) {
        final boolean paid = answerPaid;
        Log.i("AlipayClient", "pay (stand-in, " + (paid ? "answering paid" : "answering unpaid") + "): order url "
                + config.getAlipayOrderUrl() + ", params " + params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayCallBack callBack = config.getPayCallBack();
                if (paid) {
                    callBack.onSuccess(activity, new PayResult("9000", "stand-in: paid (test)",
                            "amount=" + params.get("amount") + "&accountId=" + params.get("accountId")));
                } else {
                    callBack.onFailure(activity, ERR_NOT_PAID);
                }
            }
        });
    }
}
