/*
 * Gives an upper-case index letter for the first non-blank character of a name, using pinyin4j for
 * Chinese characters.
 */
package com.selmelia.wpchat.android.util;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音(pinyin4j)
 */
public abstract class PinyinUtil {

    /**
     * 首字的拼音首字母(大写)；不是汉字时返回该字符本身(字母转大写)；空串返回null
     */
    public static String toPinyinUpperF(Context context, String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        if (str.length() == 0) {
            return null;
        }
        char ch = str.charAt(0);
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        try {
            // pinyin4j returns null for characters that are not Chinese; for a character with
            // several readings, the first reading decides the letter.
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                return pinyins[0].substring(0, 1);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // Fallback for non-Chinese characters or a failed lookup: "abc" gives "A" and "3d" gives
        // "3".
        return String.valueOf(ch).toUpperCase();
    }
}
