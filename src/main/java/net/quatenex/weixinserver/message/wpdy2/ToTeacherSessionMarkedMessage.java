/*
 * Push telling a teacher about a new rating. The body is the session id, this rating's star level
 * and the teacher's average level. getBytes and valueOf keep this order. The two ints have the
 * same width, so swapping them would not break decoding; it would only exchange the values.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生评价推送给老师
 * 报文体：32字节sessionId；int starLevel；int avgLevel。
 */
public class ToTeacherSessionMarkedMessage extends AbstractMessage {

    /** 会话ID */
    private String sessionId;

    /** 星级 */
    private int starLevel;

    /** 平均星级 */
    private int avgLevel;

    public ToTeacherSessionMarkedMessage() {
        super();
    }

    public ToTeacherSessionMarkedMessage(String sessionId, int starLevel, int avgLevel) {
        super();
        this.sessionId = sessionId;
        this.starLevel = starLevel;
        this.avgLevel = avgLevel;
    }

    @Override
    public int getCommand() {
        return 0x4127;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // 32 + 4 + 4 = 40 bytes. An exception during writing is logged, and null is returned.
            ByteBuffer bb = ByteBuffer.allocate(32 + 4 + 4);
            writeId(bb, sessionId);// 会话ID
            bb.putInt(starLevel);// 星级
            // avgLevel is an int, so an average such as 4.6 has to be turned into a whole number
            // before it is passed in; only that whole value is sent.
            bb.putInt(avgLevel);// 平均星级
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
        starLevel = bb.getInt();
        avgLevel = bb.getInt();
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getAvgLevel() {
        return avgLevel;
    }
}
