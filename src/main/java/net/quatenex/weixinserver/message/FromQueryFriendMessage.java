/*
 * Asks for an account's friend list by sending the account ID and the locally held friend-list
 * hash, each as a 32-byte field, 64 bytes in all. No constructor takes the fields, so callers fill
 * them with the setters before getBytes. A null hash is written as 32 zero bytes and decodes as an
 * empty string, not null.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 查询好友列表：带本地好友hash，服务端不同时回复完整列表
 * 报文体：32字节accountId；32字节friendHash。
 */
public class FromQueryFriendMessage extends AbstractMessage {

    /** 帐号ID */
    private String accountId;

    /** 本地好友列表hash */
    private String friendHash;

    public FromQueryFriendMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x1900;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(32 + 32);
            writeId(bb, accountId);// 帐号ID
            writeId(bb, friendHash);// 本地好友列表hash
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
        // The hash is read with readId, so any trailing zero bytes in it are stripped too.
        friendHash = readId(bb);
        return this;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }
}
