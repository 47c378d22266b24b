/*
 * Server push saying a session was forcibly ended. It carries the session id and an int role in a
 * fixed 36-byte body, which getBytes writes and valueOf reads back in the same order.
 */
package net.quatenex.weixinserver.message.wpdy2;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 会话被强制结束推送
 * 报文体：32字节sessionId；int role。
 */
public class ToClientForceEndSessionMessage extends AbstractMessage {

    /** 会话ID */
    private String sessionId;

    /** 角色：1 老师，2 学生 */
    private int role;

    public ToClientForceEndSessionMessage() {
        super();
    }

    public ToClientForceEndSessionMessage(String sessionId, int role) {
        super();
        this.sessionId = sessionId;
        this.role = role;
    }

    @Override
    public int getCommand() {
        return 0x4121;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // 32 bytes for the id and 4 for the role. The role is written as given, with no check
            // that it is 1 or 2. Any exception during writing is logged, and null is returned.
            ByteBuffer bb = ByteBuffer.allocate(32 + 4);
            writeId(bb, sessionId);// 会话ID
            bb.putInt(role);// 角色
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
        // The role is the int right after the 32-byte id. A body shorter than 36 bytes throws here
        // instead of returning.
        role = bb.getInt();
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getRole() {
        return role;
    }
}
