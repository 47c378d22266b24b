// Stand-in for the Alipay billing library behind pay.util (not published): written from its callers in this app.
package com.selmelia.wpchat.android.pay.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a pay request, in the order put.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
