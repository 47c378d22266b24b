/*
 * Carries one friend account ID as a fixed 32-byte body under command 0x4032. getBytes fills a
 * buffer of exactly 32 bytes with writeId and copies it out. valueOf reads the same 32 bytes back
 * and strips the trailing zero padding. An ID longer than 32 UTF-8 bytes is cut to its first 32.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 删除好友
 * 报文体：32字节friendAccountId。
 */
public class FromClientDeleteFriendMessage extends AbstractMessage {

    /** 好友帐号ID */
    private String friendAccountId;

    public FromClientDeleteFriendMessage() {
        super();
    }

    public FromClientDeleteFriendMessage(String friendAccountId) {
        super();
        this.friendAccountId = friendAccountId;
    }

    @Override
    public int getCommand() {
        return 0x4032;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(32);
            writeId(bb, friendAccountId);// 好友帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            // Any encoding error is logged, and getBytes then returns null instead of throwing.
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        friendAccountId = readId(bb);
        return this;
    }

    public String getFriendAccountId() {
        return friendAccountId;
    }
}
