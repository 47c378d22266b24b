/*
 * Plain mutable bean for one new-friend notice: owner account, the new friend's account and phone,
 * and two int flags, each with a getter and setter and no validation.
 */
package com.selmelia.wpchat.android.entity.friend;

/**
 * entity for 新朋友通知（通讯录中注册了的手机联系人）
 * 
 */
public class NewFriend {
    /** 所有者 */
    private String accountId;

    /** 新朋友账号ID */
    private String newFriAccountId;

    /** 新朋友手机号 */
    private String newFriPhone;

    /** 状态 */
    private int state;

    /** 是否已读 */
    private int isRead;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * There is no equals or hashCode, so two notices for the same friend stay distinct objects in
     * collections.
     */
    public String getNewFriAccountId() {
        return newFriAccountId;
    }

    public void setNewFriAccountId(String newFriAccountId) {
        this.newFriAccountId = newFriAccountId;
    }

    public String getNewFriPhone() {
        return newFriPhone;
    }

    public void setNewFriPhone(String newFriPhone) {
        this.newFriPhone = newFriPhone;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
