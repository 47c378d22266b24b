/*
 * Holds one chat message and maps it to the msg_detail table. The constructors or setters fill the
 * fields. toContentValues writes thirteen of them under the column constants, and getAllColumns
 * returns those same thirteen names in the same order. contentObj and picSdPath have no column:
 * they live only in the object and its Java serialization, so a message written to the table and
 * read back loses them.
 */
package com.selmelia.wpchat.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息<br/>
 * <p>
 */
public class MsgDetail implements Serializable
{
    /**
     * Serialization version tag; a change makes earlier serialized MsgDetail objects unreadable.
     */
    private static final long serialVersionUID = 5141426597400905296L;

    /** 表名 **/
    public static final String TABLE_NAME = "msg_detail";
    /** 消息ID **/
    public static final String ID = "id";
    /** 所属用户ID **/
    public static final String ACCOUNT_ID = "account_id";
    /** 消息发送者ID **/
    public static final String FROM_ACCOUNT_ID = "from_account_id";
    /** 消息接收者类型 **/
    public static final String TO_TYPE = "to_type";
    /** 消息接收者ID **/
    public static final String TO_ID = "to_id";
    /** 是否发送消息 **/
    public static final String IS_OUT = "is_out";
    /** 消息类型 **/
    public static final String MSG_TYPE = "msg_type";
    /** 消息内容 **/
    public static final String CONTENT = "content";
    /** 接收时间 **/
    public static final String RECEIVE_TIME = "receive_time";
    /** 是否已读，针对本人接收的消息 **/
    public static final String IS_READED = "is_readed";
    /** 消息是否发送成功，针对本人发送的消息 **/
    public static final String IS_SENT = "is_sent";
    /** 语音消息长度 **/
    public static final String VOICE_LENGTH = "voice_length";
    /** 扩展信息 **/
    public static final String CONTENT_EXT = "content_ext";

    private String id;

    private String accountId;

    private String fromAccountId;

    private int toType;

    private String toId;

    /**
     * Direction flag, written as 1 or 0 in is_out.
     */
    private boolean isOut;

    private int msgType;

    private String content;

    private Date receiveTime;

    /**
     * isReaded and isSent are both written for every message, whatever isOut says; nothing in this
     * class ties each flag to one direction.
     */
    private boolean isReaded;

    private boolean isSent;

    /**
     * Untyped in-memory payload with no column. The field is not transient, so Java serialization
     * of a MsgDetail throws NotSerializableException while it holds an object that is not
     * Serializable.
     */
    private Object contentObj;

    private int voiceLength;

    /**
     * Path with no column; set and read only through its accessors and never written by
     * toContentValues.
     */
    private String picSdPath;

    private String contentExt;

    public MsgDetail() {
        super();
    }

    /**
     * Sets every persisted field except contentExt, which stays null and is then written as null
     * to content_ext.
     */
    public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId,
                     boolean isOut, int msgType, String content, Date receiveTime, boolean isReaded,
                     boolean isSent, int voiceLength) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.voiceLength = voiceLength;
    }

    /**
     * Same as the twelve-argument form, plus the content_ext value.
     */
    public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId,
                     boolean isOut, int msgType, String content, Date receiveTime, boolean isReaded,
                     boolean isSent, int voiceLength, String contentExt) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.voiceLength = voiceLength;
        this.contentExt = contentExt;
    }

    /**
     * Converts to the thirteen columns. The three flags become 1 or 0, and receiveTime becomes a
     * string through DateUtils.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(ACCOUNT_ID, accountId);
        values.put(FROM_ACCOUNT_ID, fromAccountId);
        values.put(TO_TYPE, toType);
        values.put(TO_ID, toId);
        values.put(IS_OUT, isOut ? 1 : 0);
        values.put(MSG_TYPE, msgType);
        values.put(CONTENT, content);
        // A null receiveTime is replaced by the time of this call, in the values only; the field
        // itself stays null.
        values.put(RECEIVE_TIME,
                DateUtils.date2StringBySecond(receiveTime == null ? new Date() : receiveTime));
        values.put(IS_READED, isReaded ? 1 : 0);
        values.put(IS_SENT, isSent ? 1 : 0);
        values.put(VOICE_LENGTH, voiceLength);
        values.put(CONTENT_EXT, contentExt);
        return values;
    }

    /**
     * New array on each call, holding the thirteen names that toContentValues writes.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, TO_TYPE, TO_ID, IS_OUT, MSG_TYPE,
                CONTENT, RECEIVE_TIME, IS_READED, IS_SENT, VOICE_LENGTH, CONTENT_EXT };
    }

    public String getAccountId() {
        return accountId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public int getToType() {
        return toType;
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

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public Object getContentObj() {
        return contentObj;
    }

    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getPicSdPath() {
        return picSdPath;
    }

    public void setPicSdPath(String picSdPath) {
        this.picSdPath = picSdPath;
    }

    public String getContentExt() {
        return contentExt;
    }

    public void setContentExt(String contentExt) {
        this.contentExt = contentExt;
    }
}
