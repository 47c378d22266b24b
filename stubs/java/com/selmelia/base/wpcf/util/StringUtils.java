// Stand-in for the maker's wpcf base library (not published): written from its callers in this app. Plain Java, no android.*.
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

/**
 * String/byte conversions without checked exceptions, as the protocol messages use them.
 */
public abstract class StringUtils {

    /** null or "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Bytes of str in the charset; null gives an empty array (it goes straight into a ByteBuffer). */
    public static byte[] getBytes(String str, String charset) {
        if (str == null) {
            return new byte[0];
        }
        try {
            return str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }

    /** String of the bytes in the charset, nothing stripped; null gives null. */
    public static String newString(byte[] bytes, String charset) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
