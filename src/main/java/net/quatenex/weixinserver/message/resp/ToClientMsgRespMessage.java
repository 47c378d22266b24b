/*
 * Acknowledgement of a delivered chat message, giving the receiver type and the message id in a
 * fixed 36-byte body.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 收到聊天消息的确认
 * 报文体：int toType；32字节msgId。
 */
public class ToClientMsgRespMessage extends AbstractMessage {

    /** 接收端类型 */
    private int toType;

    /** 消息ID */
    private String msgId;

    public ToClientMsgRespMessage() {
        super();
    }

    public ToClientMsgRespMessage(int toType, String msgId) {
        super();
        this.toType = toType;
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        return 0x80001101;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // 4 bytes for toType plus 32 for the id; valueOf must read them back in this same
            // order.
            ByteBuffer bb = ByteBuffer.allocate(4 + 32);
            bb.putInt(toType);// 接收端类型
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
        toType = bb.getInt();
        // Only the two fields are read, and any bytes beyond the first 36 are ignored.
        msgId = readId(bb);
        return this;
    }
}
