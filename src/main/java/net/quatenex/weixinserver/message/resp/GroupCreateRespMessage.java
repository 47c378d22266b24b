/*
 * Reply to creating a group or adding members: a success flag followed by the group id and the
 * member hash, in a fixed-size body.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 创建组/添加成员回复。
 * 报文体：byte success；32字节groupId；32字节groupMemberHash。
 */
public class GroupCreateRespMessage extends AbstractMessage {

    /** 是否成功 */
    private boolean success;

    /** 组ID */
    private String groupId;

    /** 组成员hash */
    private String groupMemberHash;

    public GroupCreateRespMessage() {
        super();
    }

    public GroupCreateRespMessage(boolean success, String groupId, String groupMemberHash) {
        super();
        this.success = success;
        this.groupId = groupId;
        this.groupMemberHash = groupMemberHash;
    }

    @Override
    public int getCommand() {
        return 0x80004040;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // 1 + 32 + 32 = 65 bytes with no length prefixes, since every field has a fixed width,
            // so the writer and reader must keep the same order.
            ByteBuffer bb = ByteBuffer.allocate(1 + 32 + 32);
            bb.put((byte) (success ? 1 : 0));// 是否成功
            writeId(bb, groupId);// 组ID
            writeId(bb, groupMemberHash);// 组成员hash
            bytes = toArray(bb);
        } catch (Exception e) {
            // Errors are logged and the method returns null instead of throwing.
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        // Any nonzero byte reads back as true, not only 1.
        success = bb.get() != 0;
        groupId = readId(bb);
        groupMemberHash = readId(bb);
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }
}
