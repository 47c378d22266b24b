/*
 * Holds one entry of the message list for an account, identified by a target id and a target type,
 * and maps it onto the msg_list table. toContentValues writes the five columns that getAllColumns
 * names, while name, lastMsg and unreadedNum are outside that set and are only carried in memory.
 * The subclasses in this package reuse the same mapping.
 */
package com.selmelia.wpchat.android.entity.msglist;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class MsgList {
    public static final String TABLE_NAME = "msg_list";

    public static final String ACCOUNT_ID = "account_id";

    public static final String TO_TYPE = "to_type";

    public static final String TO_ID = "to_id";

    public static final String MODIFY_TIME = "modify_time";

    public static final String CONTACT_MODIFY_TIME = "contact_modify_time";

    private String accountId;

    private int toType;

    private String toId;

    private Date modifyTime;

    private Date contactModifyTime;

    private String name;

    private String lastMsg;

    private int unreadedNum;

    public MsgList() {
        super();
    }

    /**
     * The argument order is target id, target type, owner, which differs from the column order in
     * getAllColumns.
     */
    public MsgList(String toId, int toType, String accountId) {
        super();
        this.toId = toId;
        this.toType = toType;
        this.accountId = accountId;
    }

    /**
     * Both time columns fall back to the moment of the call when their field is null, so new
     * MsgList("a", 1, "b") with no times set writes the current time, formatted to the second,
     * into modify_time and contact_modify_time. The fields themselves stay null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TO_ID, this.toId);
        values.put(TO_TYPE, this.toType);
        values.put(ACCOUNT_ID, this.accountId);
        values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        values.put(CONTACT_MODIFY_TIME, DateUtils.date2StringBySecond(contactModifyTime == null ? new Date() : contactModifyTime));
        return values;
    }

    /**
     * ContentValues is keyed by name, so this order need not match the put order in
     * toContentValues.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getToType() {
        return toType;
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getContactModifyTime() {
        return contactModifyTime;
    }

    public void setContactModifyTime(Date contactModifyTime) {
        this.contactModifyTime = contactModifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

}
