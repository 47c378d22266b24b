// Stand-in for the maker's wpcf base library (not published): written from its callers in this app. Plain Java, no android.*.
package com.selmelia.base.wpcf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and parsing. Formats: ByDay "yyyy-MM-dd", ByMinute "yyyy-MM-dd HH:mm",
 * BySecond/DateTime "yyyy-MM-dd HH:mm:ss". Null or unparsable input gives null, never an exception.
 */
public abstract class DateUtils {

    private static final String PATTERN_DAY = "yyyy-MM-dd";
    private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

    /** date plus the given minutes; a null date counts as the epoch (so it is always long past). */
    public static Date addMinute(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? new Date(0L) : date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    public static String date2String(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String currentDate2StringByDay() {
        return date2String(new Date(), PATTERN_DAY);
    }

    public static String date2StringByDay(Date date) {
        return date2String(date, PATTERN_DAY);
    }

    public static String date2StringByMinute(Date date) {
        return date2String(date, PATTERN_MINUTE);
    }

    public static String date2StringBySecond(Date date) {
        return date2String(date, PATTERN_SECOND);
    }

    public static Date string2DateTime(String str) {
        return string2Date(str, PATTERN_SECOND);
    }

    private static Date string2Date(String str, String pattern) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
