/*
 * Builds per-user preference keys by appending the account id to a prefix; a null user throws.
 */
package com.selmelia.wpchat.android.common;

import com.selmelia.wpchat.android.entity.LoginedUser;

/**
 * 按用户区分的偏好设置键。
 */
public abstract class PreferenceConstants {

    /**
     * 键为前缀加上用户的accountId，例如 "load.session.content" + accountId
     */
    public static String getKey(String prefix, LoginedUser loginedUser) {
        return prefix + loginedUser.getAccountId();
    }
}
