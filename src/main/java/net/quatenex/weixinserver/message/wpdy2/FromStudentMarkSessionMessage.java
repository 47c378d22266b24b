/*
 * Student rating of a session: the session id, the star level, then the teacher account id, in one
 * fixed-size body. getBytes and valueOf share this order. The int sits between the two ids, so
 * adding a field anywhere shifts every later offset on both sides.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生评价会话
 * 报文体：32字节sessionId；int starLevel；32字节toAccountId。
 */
public class FromStudentMarkSessionMessage extends AbstractMessage {

    /** 会话ID */
    private String sessionId;

    /** 星级 */
    private int starLevel;

    /** 老师帐号ID */
    private String toAccountId;

    public FromStudentMarkSessionMessage() {
        super();
    }

    public FromStudentMarkSessionMessage(String sessionId, int starLevel, String toAccountId) {
        super();
        this.sessionId = sessionId;
        this.starLevel = starLevel;
        this.toAccountId = toAccountId;
    }

    @Override
    public int getCommand() {
        return 0x4104;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // 32 + 4 + 32 = 68 bytes. starLevel is written as given, with no range check in this
            // class. Any exception is logged and leads to a null result.
            ByteBuffer bb = ByteBuffer.allocate(32 + 4 + 32);
            writeId(bb, sessionId);// 会话ID
            bb.putInt(starLevel);// 星级
            writeId(bb, toAccountId);// 老师帐号ID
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
        // The 4-byte star level follows the 32-byte session id, so it starts at offset 32; the
        // teacher id then starts at 36.
        starLevel = bb.getInt();
        toAccountId = readId(bb);
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public String getToAccountId() {
        return toAccountId;
    }
}
