/*
 * Push telling a teacher that the student ended the session. It carries the session id and the
 * amount the teacher earned, as a 32-byte id followed by an 8-byte long. valueOf reads them back
 * in that order.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生结束会话推送给老师
 * 报文体：32字节sessionId；long amount。
 */
public class ToTeacherSessionEndedMessage extends AbstractMessage {

    /** 会话ID */
    private String sessionId;

    /** 获得的积分或金额（分） */
    private long amount;

    public ToTeacherSessionEndedMessage() {
        super();
    }

    public ToTeacherSessionEndedMessage(String sessionId, long amount) {
        super();
        this.sessionId = sessionId;
        this.amount = amount;
    }

    @Override
    public int getCommand() {
        return 0x4126;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // A fixed 40 bytes. A failure while writing is logged, and getBytes returns null
            // rather than throwing.
            ByteBuffer bb = ByteBuffer.allocate(32 + 8);
            writeId(bb, sessionId);// 会话ID
            // Money amounts are in hundredths, so 3.00 earned is sent as 300. Points are sent as
            // plain counts.
            bb.putLong(amount);// 获得的积分或金额（分）
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        sessionId = readId(bb);
        amount = bb.getLong();
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getAmount() {
        return amount;
    }
}
