/*
 * Formats a Date as short Chinese display text relative to the current time. friendlyTime uses
 * relative minutes for the first hour, then switches to calendar forms: today, yesterday, this
 * year and older. friendlyTime2 stays relative up to 30 days.
 */
package com.selmelia.wpchat.android.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 友好的时间显示
 */
public abstract class FriendlyTimeUtils {

    private static final long MINUTE = 60 * 1000L;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    /**
     * 刚刚 / x分钟前 / 今天 HH:mm / 昨天 HH:mm / MM-dd HH:mm(今年) / yyyy-MM-dd；null返回""
     */
    public static String friendlyTime(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A future date has a negative diff, so it skips both relative cases and falls through to
        // the calendar checks; for example, a time later today shows as HH:mm.
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            // Integer division floors the value: 90 seconds gives "1分钟前".
            return diff / MINUTE + "分钟前";
        }

        Date now = new Date();
        if (DateUtils.isSameDay(date, now)) {
            return format(date, "HH:mm");
        }
        if (DateUtils.isSameDay(date, DateUtils.addDays(now, -1))) {
            return "昨天 " + format(date, "HH:mm");
        }
        // Truncating both dates to the year compares only their year fields.
        if (DateUtils.truncate(date, Calendar.YEAR).equals(DateUtils.truncate(now, Calendar.YEAR))) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd");
    }

    /**
     * 相对时间：刚刚 / x分钟前 / x小时前 / x天前，超过30天显示yyyy-MM-dd；null返回""
     */
    public static String friendlyTime2(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // Unlike friendlyTime, a future date has a negative diff and shows as "刚刚" here.
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 30 * DAY) {
            // Example: 45 hours gives "1天前"; 30 full days or more switches to the plain date.
            return diff / DAY + "天前";
        }
        return format(date, "yyyy-MM-dd");
    }

    private static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
