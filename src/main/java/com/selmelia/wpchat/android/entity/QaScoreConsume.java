package com.selmelia.wpchat.android.entity;

import java.io.Serializable;

/**
 * 积分收支明细<br/>
 * 由服务器返回的 JSON 填充，只在内存中使用，不入库。
 */
public class QaScoreConsume implements Serializable {

    private static final long serialVersionUID = -6716930946102766455L;

    /** 记录ID **/
    private String id;

    /** 类型，见 QaScoreConsumeEnum **/
    private int type;

    /** 积分数 **/
    private long amount;

    /** 相关问题ID **/
    private String questionId;

    /** 内容（问题文字等） **/
    private String content;

    /** 相关会话ID **/
    private String sessionId;

    /** 发生时间，格式 yyyy-MM-dd HH:mm:ss **/
    private String creationTime;

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

}
