// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils;

import java.nio.charset.Charset;

/** String helpers. */
public class StringUtils {

    public static String newString(byte[] bytes, String charsetName) {
        return bytes == null ? null : new String(bytes, Charset.forName(charsetName));
    }

    /** null gives an empty array. */
    public static byte[] getBytes(String str, String charsetName) {
        return str == null ? new byte[0] : str.getBytes(Charset.forName(charsetName));
    }

    /** Length where a character beyond ASCII (e.g. a Chinese character) counts 2. */
    public static int getRealLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) > 127 ? 2 : 1;
        }
        return length;
    }

    /** Cuts str to at most length (real length) and appends suffix when something was cut. */
    public static String cutOut(String str, int length, String suffix) {
        if (getRealLength(str) <= length) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        int real = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            real += c > 127 ? 2 : 1;
            if (real > length) {
                break;
            }
            sb.append(c);
        }
        return suffix == null ? sb.toString() : sb.append(suffix).toString();
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        return str == null || str.length() == 0 ? defaultStr : str;
    }
}
