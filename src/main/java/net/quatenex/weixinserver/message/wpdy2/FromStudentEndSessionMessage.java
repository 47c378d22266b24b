/*
 * Student request to end a Q&A session. The body is two fixed-width ids, the session id first and
 * then the teacher account id. valueOf must read them in the same order getBytes writes them. Both
 * ids have the same width, so a swapped order would not change the length and would go unnoticed.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 学生结束会话
 * 报文体：32字节sessionId；32字节toAccountId。
 */
public class FromStudentEndSessionMessage extends AbstractMessage {

    /** 会话ID */
    private String sessionId;

    /** 老师帐号ID */
    private String toAccountId;

    public FromStudentEndSessionMessage() {
        super();
    }

    public FromStudentEndSessionMessage(String sessionId, String toAccountId) {
        super();
        this.sessionId = sessionId;
        this.toAccountId = toAccountId;
    }

    @Override
    public int getCommand() {
        return 0x4103;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // Two 32-byte ids make 64 bytes. On any exception, the error is logged and null is
            // returned to the caller.
            ByteBuffer bb = ByteBuffer.allocate(32 + 32);
            writeId(bb, sessionId);// 会话ID
            writeId(bb, toAccountId);// 老师帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // Reads the first 32 bytes as the session id and the next 32 as the teacher account id.
        ByteBuffer bb = ByteBuffer.wrap(body);
        sessionId = readId(bb);
        toAccountId = readId(bb);
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }
}
