/*
 * Encodes a request to create a group or add members, with a body whose length varies. getBytes
 * first turns the name into UTF-8 and counts the members so it can allocate the exact size, then
 * writes the fields in order. valueOf reads them back in that same order. For example, two members
 * and the name "ab" give 1 + 32 + 4 + 64 + (4 + 2) = 107 bytes.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 创建组（create=true，groupId为空），或向已有组添加成员（create=false）。回复 GroupCreateRespMessage。
 * 报文体：byte create；32字节groupId；int 成员数；成员数 × 32字节帐号ID；int长度+UTF-8 组名。
 */
public class GroupCreateMessage extends AbstractMessage {

    /** 是否新建 */
    private boolean create;

    /** 组ID（添加成员时） */
    private String groupId;

    /** 成员帐号ID */
    private List<String> memberAccountIds;

    /** 组名 */
    private String groupName;

    public GroupCreateMessage() {
        super();
    }

    public GroupCreateMessage(boolean create, String groupId, List<String> memberAccountIds, String groupName) {
        super();
        this.create = create;
        this.groupId = groupId;
        this.memberAccountIds = memberAccountIds;
        this.groupName = groupName;
    }

    @Override
    public int getCommand() {
        return 0x4040;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            byte[] groupNameBytes = toBytes(groupName);
            // A null member list is sent with a count of 0, and decoding then yields an empty
            // list, not null.
            int count = memberAccountIds == null ? 0 : memberAccountIds.size();
            ByteBuffer bb = ByteBuffer.allocate(1 + 32 + 4 + 32 * count + sizeOf(groupNameBytes));
            bb.put((byte) (create ? 1 : 0));// 是否新建
            // A null groupId, as when creating a group, is written as 32 zero bytes.
            writeId(bb, groupId);// 组ID
            bb.putInt(count);// 成员数
            for (int i = 0; i < count; i++) {
                writeId(bb, memberAccountIds.get(i));// 成员帐号ID
            }
            // A null name is written with length -1, which readText turns back into null.
            writeText(bb, groupNameBytes);// 组名
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        create = bb.get() != 0;
        groupId = readId(bb);
        // The count is taken from the body as is. If it is larger than the remaining data, readId
        // throws BufferUnderflowException partway through the loop.
        int count = bb.getInt();
        memberAccountIds = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            memberAccountIds.add(readId(bb));
        }
        groupName = readText(bb);
        return this;
    }

    public boolean isCreate() {
        return create;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getMemberAccountIds() {
        return memberAccountIds;
    }

    public String getGroupName() {
        return groupName;
    }
}
