/*
 * Converts a decimal yuan amount to whole fen.
 */
package com.selmelia.wpchat.android.util;

import java.math.BigDecimal;

/**
 * 金额换算：元 -> 分
 */
public abstract class MoneyUtils {

    /**
     * 元转分，如"12"得1200，"12.5"得1250
     */
    public static long amountStrToPoint(String amount) {
        // Rounds half up after moving the point two places: "12.345" gives 1234.5 and then 1235. A
        // null or non-numeric input throws.
        return new BigDecimal(amount.trim()).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    /**
     * 元转分的字符串，如"12"得"1200"
     */
    public static String amountStrToPointStr(String amount) {
        return String.valueOf(amountStrToPoint(amount));
    }
}
