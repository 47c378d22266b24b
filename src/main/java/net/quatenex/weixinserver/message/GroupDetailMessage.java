/*
 * Asks for one group's details by sending only its 32-byte group ID. getBytes writes the ID with
 * zero padding, and valueOf reads it back with the padding removed. An encoding failure is logged
 * and returns null.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 查询组详情
 * 报文体：32字节groupId。
 */
public class GroupDetailMessage extends AbstractMessage {

    /** 组ID */
    private String groupId;

    public GroupDetailMessage() {
        super();
    }

    public GroupDetailMessage(String groupId) {
        super();
        this.groupId = groupId;
    }

    @Override
    public int getCommand() {
        return 0x4041;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            ByteBuffer bb = ByteBuffer.allocate(32);
            writeId(bb, groupId);// 组ID
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        // Reading takes exactly 32 bytes; any extra bytes in the body are ignored.
        groupId = readId(bb);
        return this;
    }

    public String getGroupId() {
        return groupId;
    }
}
