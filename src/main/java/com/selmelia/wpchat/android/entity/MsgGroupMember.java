/*
 * Holds one link between a group id and a member account id for the msg_group_member table.
 * toContentValues writes both under the column constants, and getAllColumns returns the same two
 * names.
 */
package com.selmelia.wpchat.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 群成员<br/>
 * <p>
 */
public class MsgGroupMember implements Serializable
{
    /**
     * Serialization version tag; changing it invalidates earlier serialized members.
     */
    private static final long serialVersionUID = 3065273405243891882L;

    /** 表名 **/
    public static final String TABLE_NAME = "msg_group_member";
    /** 群ID **/
    public static final String GROUP_ID = "group_id";
    /** 群成员的用户ID **/
    public static final String ACCOUNT_ID = "account_id";

    private String groupId;

    private String accountId;

    public MsgGroupMember() {
        super();
    }

    /**
     * Fills both ids. Either may be null, and toContentValues then writes null for it.
     */
    public MsgGroupMember(String groupId, String accountId) {
        super();
        this.groupId = groupId;
        this.accountId = accountId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_ID, groupId);
        values.put(ACCOUNT_ID, accountId);
        return values;
    }

    public static String[] getAllColumns() {
        return new String[] { GROUP_ID, ACCOUNT_ID };
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
