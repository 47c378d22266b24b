/*
 * Row data for the Q&A list, whose type is chosen at construction. Only type is final; every other
 * field starts as null or 0 and is set as needed. The class is not Serializable, so it cannot be
 * put into an Intent as is.
 */
package com.selmelia.wpchat.android.entity.dy;

import java.util.Date;

/**
 * 答疑列表的一行<br/>
 * type：1 会话，2 尚未建立会话的问题，3 “新问题”入口。time 为排序时间（按时间降序），不能为 null。
 */
public class DySessionItem {

    /** 行类型 **/
    private final int type;

    /** 未读数 **/
    private int unreadNum;

    /** 会话（type 为 1 时） **/
    private MsgListDy msgListDy;

    /** 问题 **/
    private Question question;

    /** 排序时间 **/
    private Date time;

    /** 显示的名称 **/
    private String name;

    public DySessionItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public MsgListDy getMsgListDy() {
        return msgListDy;
    }

    public void setMsgListDy(MsgListDy msgListDy) {
        this.msgListDy = msgListDy;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        // setTime accepts null without complaint, so keeping time non-null is up to whoever fills
        // the row.
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
