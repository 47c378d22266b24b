// Stand-in for the maker's bigappleui UI kit (not published): written from its callers in this app.
package com.dazzle.bigappleui.utils;

import java.util.Date;

/**
 * "yyyy-MM-dd HH:mm:ss" both ways; null or unparsable input gives null (the wpcf DateUtils does the work).
 */
public abstract class DateUtils {

    public static String date2StringBySecond(Date date) {
        return com.selmelia.base.wpcf.util.DateUtils.date2StringBySecond(date);
    }

    public static Date string2DateTime(String str) {
        return com.selmelia.base.wpcf.util.DateUtils.string2DateTime(str);
    }
}
