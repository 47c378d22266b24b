/*
 * Acknowledges that a Q&A message was received by carrying that message's id as the whole body.
 * getBytes writes the id and valueOf reads it back in the same single-field layout.
 */
package net.quatenex.weixinserver.message.wpdy.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 收到答疑消息的确认
 * 报文体：32字节msgId。
 */
public class WpdyToClientMsgRespMessage extends AbstractMessage {

    /** 消息ID */
    private String msgId;

    public WpdyToClientMsgRespMessage() {
        super();
    }

    public WpdyToClientMsgRespMessage(String msgId) {
        super();
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        return 0x80004007;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // The buffer is exactly 32 bytes, the fixed id width. If writing throws, the error is
            // logged and getBytes returns null instead of propagating.
            ByteBuffer bb = ByteBuffer.allocate(32);
            writeId(bb, msgId);// 消息ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        // Fills this instance in place and returns it, so a fresh no-arg instance can be decoded
        // in one expression.
        msgId = readId(bb);
        return this;
    }
}
