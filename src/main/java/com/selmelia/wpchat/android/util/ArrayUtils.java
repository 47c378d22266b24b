/*
 * Converts a string collection into a String array, and turns null into an empty array so that
 * callers need no null check.
 */
package com.selmelia.wpchat.android.util;

import java.util.Collection;

public abstract class ArrayUtils {

    /**
     * 集合转数组，null返回空数组
     */
    public static String[] toArray(Collection<String> collection) {
        if (collection == null) {
            return new String[0];
        }
        return collection.toArray(new String[collection.size()]);
    }
}
