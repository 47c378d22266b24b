// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * "yyyy-MM-dd HH:mm:ss" both ways; null or unparsable input gives null.
 */
public abstract class DateUtils {

    private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

    public static String date2StringBySecond(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(PATTERN_SECOND).format(date);
    }

    public static Date string2DateTime(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN_SECOND).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
