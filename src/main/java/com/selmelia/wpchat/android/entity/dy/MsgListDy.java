package com.selmelia.wpchat.android.entity.dy;

import java.util.Date;

/**
 * 答疑会话<br/>
 * 对应 msg_list_dy 表。unreadedNum 由查询时的子查询得到，不入库。
 * 两个会话的会话ID相同即视为同一会话。
 */
public class MsgListDy {

    /** 表名 **/
    public static final String TABLE_NAME = "msg_list_dy";
    /** 会话ID **/
    public static final String SESSION_ID = "session_id";
    /** 会话发起者（提问者）ID **/
    public static final String FROM_ACCOUNT_ID = "from_account_id";
    /** 会话对方ID **/
    public static final String TO_ID = "to_id";
    /** 会话对方类型 **/
    public static final String TO_TYPE = "to_type";
    /** 所属用户ID **/
    public static final String ACCOUNT_ID = "account_id";
    /** 标题（问题文字） **/
    public static final String TITLE = "title";
    /** 状态（0 进行中） **/
    public static final String STATE = "state";
    /** 修改时间 **/
    public static final String MODIFY_TIME = "modify_time";
    /** 联系时间 **/
    public static final String CONTACT_MODIFY_TIME = "contact_modify_time";
    /** 问题ID **/
    public static final String QUESTION_ID = "question_id";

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
        return fromAccountId;
    }

    /**
     * 会话的另一方：本人发起的会话为对方（toId），否则为本人
     */
    public String getSessionToAccountId() {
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
        return seesionId == null ? other.seesionId == null : seesionId.equals(other.seesionId);
    }

}
