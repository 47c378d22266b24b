/*
 * Reports that an account is leaving a group: the group ID, then the leaving account's ID, as two
 * 32-byte fields making a 64-byte body. Encoding and decoding follow the same field order.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 退出组
 * 报文体：32字节groupId；32字节accountId。
 */
public class GroupExitMessage extends AbstractMessage {

    /** 组ID */
    private String groupId;

    /** 退出者帐号ID */
    private String accountId;

    public GroupExitMessage() {
        super();
    }

    public GroupExitMessage(String groupId, String accountId) {
        super();
        this.groupId = groupId;
        this.accountId = accountId;
    }

    @Override
    public int getCommand() {
        return 0x4044;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(32 + 32);
            writeId(bb, groupId);// 组ID
            writeId(bb, accountId);// 退出者帐号ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        groupId = readId(bb);
        // The fields are read by position only. Swapping the two reads would silently exchange
        // group and account, since both are plain 32-byte IDs.
        accountId = readId(bb);
        return this;
    }

    public String getGroupId() {
        return groupId;
    }
}
