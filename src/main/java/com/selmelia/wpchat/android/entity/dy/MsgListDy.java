/*
 * Holds one Q&A session row as plain fields with getters and setters, plus two derived accessors
 * that name the session's asker and the other side relative to the local account; identity is
 * keyed on seesionId alone.
 */
package com.selmelia.wpchat.android.entity.dy;

import java.util.Date;

/**
 * 答疑会话<br/>
 * 对应 msg_list_dy 表。unreadedNum 由查询时的子查询得到，不入库。
 * 两个会话的会话ID相同即视为同一会话。
 */
public class MsgListDy {

    private String seesionId;

    private String fromAccountId;

    private String toId;

    private int toType;

    private String accountId;

    private String title;

    private int state;

    private Date modifyTime;

    private Date contactModifyTime;

    private String questionId;

    private int unreadedNum;

    public MsgListDy() {
        super();
    }

    /**
     * 会话发起者（提问者）
     */
    public String getSessionFromAccountId() {
        // Gives the same value as getFromAccountId; the asker is whoever started the session.
        return fromAccountId;
    }

    /**
     * 会话的另一方：本人发起的会话为对方（toId），否则为本人
     */
    public String getSessionToAccountId() {
        // Compares the asker with the local accountId: with fromAccountId "A", accountId "A" and
        // toId "B" it returns "B"; with fromAccountId "B" and accountId "A" it returns "A". A null
        // fromAccountId falls through to accountId.
        if (fromAccountId != null && fromAccountId.equals(accountId)) {
            return toId;
        }
        return accountId;
    }

    public String getSeesionId() {
        return seesionId;
    }

    public void setSeesionId(String seesionId) {
        this.seesionId = seesionId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    @Override
    public int hashCode() {
        // Hashes only seesionId, 0 when null, matching equals so sessions can be kept in hash sets
        // and maps.
        return seesionId == null ? 0 : seesionId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgListDy)) {
            return false;
        }
        MsgListDy other = (MsgListDy) obj;
        // Every field but seesionId is ignored, so an updated title, state or unread count does
        // not change identity; two null seesionIds compare equal.
        return seesionId == null ? other.seesionId == null : seesionId.equals(other.seesionId);
    }

}
