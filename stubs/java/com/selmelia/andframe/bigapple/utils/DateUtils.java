// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date <-> text. Null or unparsable input gives null. */
public class DateUtils {

    public static String date2StringBySecond(Date date) {
        return date2String(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date string2DateTime(String str) {
        return parse(str, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date string2Date(String str) {
        return parse(str, "yyyy-MM-dd");
    }

    public static String date2String(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String str, String pattern) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
