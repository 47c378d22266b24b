/*
 * Delegates byte and charset conversion, cutting and length counting to StringUtils, and adds its
 * own helpers: turning null or the text "null" into "", building and detecting an image tag of the
 * form <img src='...'>, left padding, and checking phone numbers against three fixed 11-digit
 * patterns through isRegexMatch.
 */
package com.selmelia.wpchat.android.util;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 此类主要是用于将系统输出的null转为""空
 * 
 */
public abstract class StringUtil {
    /**
     * Each pattern is applied with String.matches, so it must cover the whole input: a 1, a prefix
     * group, then exactly eight digits, eleven digits in all.
     */
    private static final String REGEX_CHINA_MOBILE = "1(3[4-9]|4[7]|5[012789]|8[23478])\\d{8}";//中国移动
    private static final String REGEX_CHINA_UNICOM = "1(3[0-2]|5[56]|4[5]|8[56])\\d{8}";//中国联通
    private static final String REGEX_CHINA_TELECOM = "1(3[3]|5[3]|8[019])\\d{8}";//中国电信

    public static String newString(byte[] bytes, String charsetName) {
        return StringUtils.newString(bytes, charsetName);
    }

    public static byte[] getBytes(String data, String charsetName) {
        return StringUtils.getBytes(data, charsetName);
    }

    /**
     * 剪切
     * 
     *
     */
    public static String cutOut(String str, int length, String suffix) {
        return StringUtils.cutOut(str, length, suffix);
    }

    /**
     * 获取真实的长度
     * 
     * @param str
     * @return
     */
    public static int getRealLength(String str) {
        return StringUtils.getRealLength(str);
    }

    /**
     * 转换字符null为空字符
     * @param oldStr
     * @return
     */
    public static String nullToEmpty(String oldStr) {
        // Both a real null and the four-character text "null" become "", and any other value is
        // returned unchanged.
        return (null == oldStr || "null".equals(oldStr)) ? "" : oldStr;
    }

    /**
     * 是否包含图片标签
     * @param str
     * @return
     */
    public static boolean isContainsImgTag(final String str) {
        // An input that Validators.isEmpty reports as empty counts as containing a tag, so
        // filterImgTag replaces it with the placeholder as well.
        return Validators.isEmpty(str) ? true : str.contains("<img src='");
    }

    /**
     * 过滤图片标签,有图片标签的消息都显示为'表情'
     * @param str
     * @return
     */
    public static String filterImgTag(final String str) {
        return isContainsImgTag(str) ? "表情" : str;
    }

    /**
     * 获取图片标签
     * @param imageKey
     * @return
     */
    public static String getImgTag(final String imageKey) {
        // Produces the exact prefix that isContainsImgTag searches for, so strings built here are
        // later replaced by filterImgTag.
        return "<img src='" + imageKey + "'>";
    }

    /**
     * 字符串左边补充字符
     * @param str
     * @param addStr
     * @param length
     * @return
     */
    public static String addStringLeft(String str, String addStr, int length) {
        StringBuilder temp = new StringBuilder(str);
        // Inserts whole copies of addStr until the length reaches length, so it can overshoot:
        // "7", "0", 3 gives "007", but "x", "ab", 4 gives "ababx" of length 5; a string already
        // long enough is returned as is.
        while (temp.length() < length) {
            temp.insert(0, addStr);
        }
        return temp.toString();
    }
    
    /**
     * 是否是手机号
     * @param str
     * @return
     */
    public static boolean isPhoneNumber(String str) {
        // A number passes if any one of the three patterns matches; null fails all three.
        return isChinaMobile(str) || isChinaUnicom(str) || isChinaTelecom(str);
    }
    
    /**
     * 是否是中国移动的手机号码
     * @param str
     * @return
     */
    public static boolean isChinaMobile(String str) {
        return isRegexMatch(str,REGEX_CHINA_MOBILE);
    }

    /**
     * 是否是中国联通的手机号码
     * @param str
     * @return
     */
    public static boolean isChinaUnicom(String str) {
        return isRegexMatch(str,REGEX_CHINA_UNICOM);
    }
    
    /**
     * 是否是中国电信的手机号码
     * @param str
     * @return
     */
    public static boolean isChinaTelecom(String str) {
        return isRegexMatch(str,REGEX_CHINA_TELECOM);
    }
    
    /**
     * 正则验证
     * @param str
     * @param regex
     * @return
     */
    public static boolean isRegexMatch(String str, String regex) {
        // Null is rejected before matches is called, so it yields false instead of throwing.
        return str != null && str.matches(regex);
    }
}
