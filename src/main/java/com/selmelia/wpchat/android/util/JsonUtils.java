/*
 * Reads values from an org.json object leniently. A null object, null key, missing key or JSON
 * null yields null for strings and 0 for ints instead of an exception.
 */
package com.selmelia.wpchat.android.util;

import org.json.JSONObject;

/**
 * 宽松的JSON取值：键不存在时不抛异常
 */
public abstract class JsonUtils {

    /**
     * 取字符串，数字等也转成字符串；键不存在或值为null时返回null
     */
    public static String getString(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key, null);
    }

    /**
     * 取整数，字符串形式的数字也可以；键不存在或不是数字时返回0
     */
    public static int getInt(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return 0;
        }
        return obj.optInt(key, 0);
    }
}
