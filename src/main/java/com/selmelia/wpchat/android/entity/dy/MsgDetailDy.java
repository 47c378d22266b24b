package com.selmelia.wpchat.android.entity.dy;

import java.io.Serializable;
import java.util.Date;

/**
 * 答疑会话中的消息<br/>
 * 对应 msg_detail_dy 表。图片、语音消息的 content 为消息ID，contentExt 为地址；
 * contentObj 只在内存中使用（图片为 Bitmap，语音为文件ID）。两条消息 id 相同即视为同一消息。
 */
public class MsgDetailDy implements Serializable {

    private static final long serialVersionUID = -5021389730617392157L;

    private String id;

    private String sessionId;

    private String accountId;

    private String fromAccountId;

    private int toType;

    private String toId;

    private boolean isOut;

    private int msgType;

    private String content;

    private Date receiveTime;

    private boolean isReaded;

    private boolean isSent;

    private int voiceLength;

    private String contentExt;

    private transient Object contentObj;

    public MsgDetailDy() {
        super();
    }

    public MsgDetailDy(String id, String sessionId, String accountId, String fromAccountId, int toType,
                       String toId, boolean isOut, int msgType, String content, Date receiveTime,
                       boolean isReaded, boolean isSent, int voiceLength) {
        super();
        this.id = id;
        this.sessionId = sessionId;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getContentExt() {
        return contentExt;
    }

    public void setContentExt(String contentExt) {
        this.contentExt = contentExt;
    }

    public Object getContentObj() {
        return contentObj;
    }

    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgDetailDy)) {
            return false;
        }
        MsgDetailDy other = (MsgDetailDy) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }

}
