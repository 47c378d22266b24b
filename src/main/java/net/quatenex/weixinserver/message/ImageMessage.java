/*
 * Requests the original image of a chat message, found by receiver type and message ID, in a
 * 36-byte body. The typed constructor stores the ToType as its int value, so ToType.GROUP is
 * written as 2.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 获取聊天消息原图，回复 ImageRespMessage（分段发送，可显示进度）。
 * 报文体：int toType；32字节msgId。
 */
public class ImageMessage extends AbstractMessage {

    /** 接收端类型 */
    private int toType;

    /** 消息ID */
    private String msgId;

    public ImageMessage() {
        super();
    }

    public ImageMessage(ToType toType, String msgId) {
        super();
        this.toType = toType.getValue();
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        return 0x1102;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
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
        // The int is kept exactly as received; it is not passed through ToType.valueOf here.
        toType = bb.getInt();
        msgId = readId(bb);
        return this;
    }

    public String getMsgId() {
        return msgId;
    }
}
