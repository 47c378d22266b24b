/*
 * Tells the person who sent a friend request that it was handled: the handle code as an int, then
 * the handling account's 32-byte ID, 36 bytes in all. This is the same layout as
 * FromHandleFriendRequestMessage, an int followed by one ID. Encoding failures are logged and
 * return null.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 好友请求已处理通知
 * 报文体：int handleCode；32字节fromAccountId。
 */
public class ToClientRequestHandledMessage extends TextOfflineMessageAdapter {

    /** 处理结果：3 同意，4 拒绝 */
    private int handleCode;

    /** 处理者帐号ID */
    private String fromAccountId;

    public ToClientRequestHandledMessage() {
        super();
    }

    public ToClientRequestHandledMessage(int handleCode, String fromAccountId) {
        super();
        this.handleCode = handleCode;
        this.fromAccountId = fromAccountId;
    }

    @Override
    public int getCommand() {
        return 0x2001;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(4 + 32);
            bb.putInt(handleCode);// 处理结果
            writeId(bb, fromAccountId);// 处理者帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        // The int is read first. A body shorter than 36 bytes throws BufferUnderflowException.
        handleCode = bb.getInt();
        fromAccountId = readId(bb);
        return this;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }
}
