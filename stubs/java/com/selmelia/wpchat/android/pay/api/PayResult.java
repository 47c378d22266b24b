// Stand-in for the Alipay billing library behind pay.api (not published): written from its callers in this app.
package com.selmelia.wpchat.android.pay.api;

/**
 * Outcome of a completed payment: status code, memo and the raw result string.
 */
public class PayResult {

    private final String resultStatus;
    private final String memo;
    private final String result;

    public PayResult(String resultStatus, String memo, String result) {
        this.resultStatus = resultStatus;
        this.memo = memo;
        this.result = result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
