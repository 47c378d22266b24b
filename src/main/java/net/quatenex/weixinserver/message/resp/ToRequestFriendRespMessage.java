/*
 * Acknowledgement of a friend request whose whole body is the requester's account id.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 收到好友请求的确认
 * 报文体：32字节fromAccountId。
 */
public class ToRequestFriendRespMessage extends AbstractMessage {

    /** 请求者帐号ID */
    private String fromAccountId;

    public ToRequestFriendRespMessage() {
        super();
    }

    public ToRequestFriendRespMessage(String fromAccountId) {
        super();
        this.fromAccountId = fromAccountId;
    }

    @Override
    public int getCommand() {
        return 0x80001801;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // The body is a single fixed-width id, so no length field is needed.
            ByteBuffer bb = ByteBuffer.allocate(32);
            writeId(bb, fromAccountId);// 请求者帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            // A failure is logged and null is returned; MessageFrame.encode then builds no frame.
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        fromAccountId = readId(bb);
        return this;
    }
}
