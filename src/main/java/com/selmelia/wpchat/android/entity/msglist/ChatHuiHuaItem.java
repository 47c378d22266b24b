/*
 * Holds the display data for one row of the chat list; the row type is fixed at construction,
 * while the rest, including the Date used for ordering and the MsgList behind a chat row, is set
 * afterwards through setters.
 */
package com.selmelia.wpchat.android.entity.msglist;

import java.util.Date;

/**
 * 聊天（会话）列表的一行<br/>
 * type：1 聊天，2 资讯，3 好友请求。t1 名称，t2 最后一条消息，t3 显示用的时间。
 */
public class ChatHuiHuaItem {

    /** 行类型 **/
    private final int type;

    /** 未读数 **/
    private int unreadNum;

    /** 名称 **/
    private String t1;

    /** 最后一条消息 **/
    private String t2;

    /** 时间（显示用） **/
    private String t3;

    /** 对应的聊天记录（type 为 1 时） **/
    private MsgList msgList;

    /** 排序时间 **/
    private Date sortTime;

    public ChatHuiHuaItem(int type) {
        // type is final, so a row never changes kind; build a new item rather than reusing one.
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

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public String getT3() {
        return t3;
    }

    public void setT3(String t3) {
        this.t3 = t3;
    }

    public MsgList getMsgList() {
        return msgList;
    }

    public void setMsgList(MsgList msgList) {
        // Stays null unless set, so rows that are not chats carry no MsgList.
        this.msgList = msgList;
    }

    public Date getSortTime() {
        return sortTime;
    }

    public void setSortTime(Date sortTime) {
        this.sortTime = sortTime;
    }

}
