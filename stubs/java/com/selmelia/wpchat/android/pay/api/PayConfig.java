// Stand-in for the Alipay billing library behind pay.api (not published): written from its callers in this app.
package com.selmelia.wpchat.android.pay.api;

/**
 * Where orders are created and results checked, and who is told the result.
 */
public abstract class PayConfig {

    private PayCallBack payCallBack;

    public abstract String getAlipayCheckSignUrl();

    public abstract String getAlipayOrderUrl();

    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }
}
