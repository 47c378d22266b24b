/*
 * Tells a client that another account has removed it as a friend. The body is that account's ID as
 * a single 32-byte field, written with zero padding and read back with the padding stripped. It
 * extends TextOfflineMessageAdapter but overrides getBytes and valueOf itself, and an encoding
 * failure is logged and returns null.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 被删除好友通知
 * 报文体：32字节accountId。
 */
public class ToClientDeletedFriendMessage extends TextOfflineMessageAdapter {

    /** 删除我的帐号ID */
    private String accountId;

    public ToClientDeletedFriendMessage() {
        super();
    }

    public ToClientDeletedFriendMessage(String accountId) {
        super();
        this.accountId = accountId;
    }

    @Override
    public int getCommand() {
        return 0x4033;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(32);
            writeId(bb, accountId);// 删除我的帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        accountId = readId(bb);
        return this;
    }

    public String getAccountId() {
        return accountId;
    }
}
