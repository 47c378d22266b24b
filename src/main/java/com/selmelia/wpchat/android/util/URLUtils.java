/*
 * Appends UTF-8 encoded query parameters to a URL.
 */
package com.selmelia.wpchat.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class URLUtils {

    /**
     * 在url后加上查询参数(UTF-8编码，null值当作空串)
     */
    public static String addQueryString(String url, String[] names, String[] values) {
        StringBuilder sb = new StringBuilder(url);
        // Starts with & when the URL already has a query. Example: ("a?x=1", {"q"}, {"a b"}) gives
        // "a?x=1&q=a+b".
        char sep = url.indexOf('?') >= 0 ? '&' : '?';
        for (int i = 0; i < names.length; i++) {
            // Missing, short or null values become empty strings; the names array decides how many
            // parameters are added.
            String value = (values != null && i < values.length && values[i] != null) ? values[i] : "";
            sb.append(sep).append(encode(names[i])).append('=').append(encode(value));
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
