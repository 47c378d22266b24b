/*
 * Holds the two server URLs that the payment code reads through PayConfig's getters, one for
 * checking signatures and one for creating orders, both fixed at construction.
 */
package com.selmelia.wpchat.android.pay;

import com.selmelia.wpchat.android.pay.api.PayConfig;

public class ClientPayConfig extends PayConfig {

    private final String alipayCheckSignUrl;
    private final String alipayOrderUrl;

    public ClientPayConfig(String alipayCheckSignUrl, String alipayOrderUrl) {
        this.alipayCheckSignUrl = alipayCheckSignUrl;
        this.alipayOrderUrl = alipayOrderUrl;
    }

    @Override
    public String getAlipayCheckSignUrl() {
        return alipayCheckSignUrl;
    }

    @Override
    public String getAlipayOrderUrl() {
        return alipayOrderUrl;
    }

}
