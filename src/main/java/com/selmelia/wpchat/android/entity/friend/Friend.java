/*
 * Holds one friend link between an owning account and a friend account, with a hash for that link,
 * and maps it onto the friend table. The column-name constants are shared by toContentValues,
 * which builds the row to write, and getAllColumns, which lists the same three names for reading
 * rows back.
 */
package com.selmelia.wpchat.android.entity.friend;

import android.content.ContentValues;

/**
 * entity for 用户好友-对象
 * 
 */
public class Friend {
    /** 数据库表名称 */
    public static final String TABLE_NAME = "friend";

    public static final String FRIEND_ACCOUNT_ID = "friend_account_id";

    public static final String FRIEND_HASH = "friend_hash";

    public static final String ACCOUNT_ID = "account_id";

    /** 关联User(所有者) */
    private String accountId;

    /** 好友用户 */
    private String friendAccountId;

    /** 好友唯一标识号 */
    private String friendHash;

    public Friend() {
        super();
    }

    /**
     * Takes the three values in the order owner, friend, hash; swapping the first two strings
     * still compiles but stores the link the other way round.
     */
    public Friend(String accountId, String friendAccountId, String friendHash) {
        this.accountId = accountId;
        this.friendAccountId = friendAccountId;
        this.friendHash = friendHash;
    }

    /**
     * Unlike the three-argument form, fills friendHash with a fixed constant string instead of
     * leaving it null, so the hash column gets a value when written.
     */
    public Friend(String accountId, String friendAccountId) {
        this.accountId = accountId;
        this.friendAccountId = friendAccountId;
        this.friendHash = "00000000000000000000000000000000";
    }

    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, FRIEND_ACCOUNT_ID, FRIEND_HASH };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, this.accountId);
        values.put(FRIEND_ACCOUNT_ID, this.friendAccountId);
        values.put(FRIEND_HASH, this.friendHash);

        return values;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendAccountId() {
        return friendAccountId;
    }

    public void setFriendAccountId(String friendAccountId) {
        this.friendAccountId = friendAccountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

}
