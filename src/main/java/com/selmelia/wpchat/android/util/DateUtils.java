/*
 * Returns the current date formatted yyyyMMdd with a trailing slash appended.
 */
package com.selmelia.wpchat.android.util;

import java.util.Date;

public abstract class DateUtils {

    public static String getIndexName() {
        return com.selmelia.andframe.bigapple.utils.DateUtils.date2String(new Date(), "yyyyMMdd") + "/";
    }
}
