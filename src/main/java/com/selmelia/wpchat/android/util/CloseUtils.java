/*
 * Closes a DAO adapter and swallows every exception, so a null adapter's NullPointerException is
 * absorbed too.
 */
package com.selmelia.wpchat.android.util;

import com.selmelia.andframe.bigapple.db.BasicDaoAdapter;

public abstract class CloseUtils {

    /**
     * 关闭持久性资源，并忽略异常
     * 
     */
    public static void closeQuietly(BasicDaoAdapter basicDaoAdapter) {
        try {
            basicDaoAdapter.close();
        } catch (Exception e) {
            // ignore
        }
    }

}
