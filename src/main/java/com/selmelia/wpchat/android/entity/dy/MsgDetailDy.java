/*
 * Holds one Q&A session message: it inherits every message field from MsgDetail and adds only the
 * owning sessionId, which the full constructor sets after passing everything else to the
 * superclass.
 */
package com.selmelia.wpchat.android.entity.dy;

import com.selmelia.wpchat.android.entity.MsgDetail;

import java.util.Date;

/**
 * 答疑会话中的消息<br/>
 * 对应 msg_detail_dy 表：消息字段同 MsgDetail，另加所属会话 sessionId。图片、语音消息的 content 为消息ID，
 * contentExt 为地址；contentObj 只在内存中使用（图片为 Bitmap，语音为文件ID）。两条消息 id 相同即视为同一消息。
 */
public class MsgDetailDy extends MsgDetail {

    private static final long serialVersionUID = -5021389730617392157L;

    private String sessionId;

    public MsgDetailDy() {
        super();
    }

    public MsgDetailDy(String id, String sessionId, String accountId, String fromAccountId, int toType,
                       String toId, boolean isOut, int msgType, String content, Date receiveTime,
                       boolean isReaded, boolean isSent, int voiceLength) {
        super(id, accountId, fromAccountId, toType, toId, isOut, msgType, content, receiveTime, isReaded, isSent,
              voiceLength);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, with 0 for a null id, so it agrees with equals.
        return getId() == null ? 0 : getId().hashCode();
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
        // Only the id is compared: two messages with the same id but different sessionId or
        // content are equal, two null ids are equal, and a plain MsgDetail that is not a
        // MsgDetailDy never equals one.
        return getId() == null ? other.getId() == null : getId().equals(other.getId());
    }

}
