/*
 * Sends a friend request decision: an int handle code followed by the requester's 32-byte account
 * ID, 36 bytes in all. Encoding and decoding walk the fields in the same order, so a change on one
 * side needs the same change on the other. The code is not checked; any int, not only 3 or 4, is
 * written and read back.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 处理好友请求
 * 报文体：int handleCode；32字节requestAccountId。
 */
public class FromHandleFriendRequestMessage extends AbstractMessage {

    /** 处理结果（FriendRequestStateType：3 同意，4 拒绝） */
    private int handleCode;

    /** 请求者帐号ID */
    private String requestAccountId;

    public FromHandleFriendRequestMessage() {
        super();
    }

    public FromHandleFriendRequestMessage(int handleCode, String requestAccountId) {
        super();
        this.handleCode = handleCode;
        this.requestAccountId = requestAccountId;
    }

    @Override
    public int getCommand() {
        return 0x2000;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(4 + 32);
            bb.putInt(handleCode);// 处理结果（FriendRequestStateType
            writeId(bb, requestAccountId);// 请求者帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        // The big-endian int is read first. A body shorter than 36 bytes makes ByteBuffer throw
        // BufferUnderflowException instead of returning partial fields.
        handleCode = bb.getInt();
        requestAccountId = readId(bb);
        return this;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public String getRequestAccountId() {
        return requestAccountId;
    }
}
