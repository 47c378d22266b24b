/*
 * Holds one friend request sent from fromAccountId to accountId and maps it onto the
 * friend_request table. toContentValues writes the seven persisted fields under the column
 * constants that getAllColumns also returns, storing state and isRead as ints and the creation
 * time as a formatted string. fromName and fromAccount are outside that column set, so they are
 * never written and must be filled in by callers.
 */
package com.selmelia.wpchat.android.entity.friend;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.wpchat.android.entity.Account;

import java.util.Date;

/**
 * entity for 好友请求
 * 
 */
public class FriendRequest {
    /** 数据库表名称 */
    public static final String TABLE_NAME = "friend_request";

    public static final String ID = "id";

    public static final String ACCOUNT_ID = "account_id";

    /**
     * The constant is spelled VERITY_MESSAGE while the column it names is verify_message; code
     * must go through the constant, not the spelling.
     */
    public static final String VERITY_MESSAGE = "verify_message";

    public static final String FROM_ACCOUNT_ID = "from_account_id";

    public static final String STATE = "state";

    public static final String CREATION_TIME = "creation_time";

    /**
     * Holds one of UNREAD or READED.
     */
    public static final String IS_READ = "is_read";

    /** 0、未读 1、已读 */
    public static final int READED = 1;

    /** 0、未读 1、已读 */
    public static final int UNREAD = 0;

    /** 0: 待处理；3:好友申请同意;4:好友申请拒绝 */
    public static final int STATE_WAIT = 0;

    /**
     * Only 0, 3 and 4 have constants; state is a plain int, so setState accepts any value and
     * toContentValues stores it unchanged.
     */
    public static final int STATE_AGREE = 3;

    public static final int STATE_REJECT = 4;

    private String id;

    /** 添加者 */
    private String accountId;

    /** 请求添加者 */
    private String fromAccountId;

    /** 好友申请状态 */
    private int state;

    /** 验证信息 */
    private String verifyMessage;

    /**
     * Kept as a Date in memory; toContentValues converts it with DateUtils.date2StringBySecond
     * and, unlike MsgList, does not substitute the current time when it is null.
     */
    private Date creationTime;

    /** 是否已读 */
    private int isRead;

    /** 请求添加者 姓名 */
    private String fromName;

    /** 请求添加者 */
    private Account fromAccount;

    /**
     * Returns a new array on each call, holding the same seven names that toContentValues writes,
     * so it can serve as a query projection.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, STATE, VERITY_MESSAGE, CREATION_TIME, IS_READ };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, this.id);
        values.put(ACCOUNT_ID, this.accountId);
        values.put(FROM_ACCOUNT_ID, this.fromAccountId);
        values.put(STATE, this.state);
        values.put(VERITY_MESSAGE, this.verifyMessage);
        values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        values.put(IS_READ, this.isRead);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public Account getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(Account fromAccount) {
        this.fromAccount = fromAccount;
    }

}
