/*
 * Request for the full image of a message, sent as command 0x4008 with the message id as its only
 * body field.
 */
package net.quatenex.weixinserver.message.wpdy;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 获取答疑消息原图，回复 WpdyImageRespMessage
 * 报文体：32字节msgId。
 */
public class WpdyImageMessage extends AbstractMessage {

    /** 消息ID */
    private String msgId;

    public WpdyImageMessage() {
        super();
    }

    public WpdyImageMessage(String msgId) {
        super();
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        // The top bit is clear, unlike the reply commands in MessageRegistry, and the registry
        // maps 0x4008 to this class.
        return 0x4008;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // A fixed 32-byte body that holds only the id.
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
        msgId = readId(bb);
        return this;
    }

    public String getMsgId() {
        return msgId;
    }
}
