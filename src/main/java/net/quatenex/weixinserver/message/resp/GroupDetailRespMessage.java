/*
 * Reply describing a group: its id, name, member hash and member ids. getBytes and valueOf walk
 * these fields in the same order, and the name is the only field of variable length.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 组详情回复。
 * 报文体：32字节groupId；int长度+UTF-8 组名；32字节groupMemberHash；int 成员数；成员数 × 32字节帐号ID。
 */
public class GroupDetailRespMessage extends AbstractMessage {

    /** 组ID */
    private String groupId;

    /** 组名 */
    private String groupName;

    /** 组成员hash */
    private String groupMemberHash;

    /** 成员帐号ID */
    private List<String> memberAccountIds;

    public GroupDetailRespMessage() {
        super();
    }

    public GroupDetailRespMessage(String groupId, String groupName, String groupMemberHash,
            List<String> memberAccountIds) {
        super();
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupMemberHash = groupMemberHash;
        this.memberAccountIds = memberAccountIds;
    }

    @Override
    public int getCommand() {
        return 0x80004041;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // The name is converted once and that result is used both for sizing and for writing,
            // so the allocation matches the bytes written.
            byte[] groupNameBytes = toBytes(groupName);
            // A null member list is sent as zero members.
            int count = memberAccountIds == null ? 0 : memberAccountIds.size();
            // With three members the buffer is 32 + sizeOf(name) + 32 + 4 + 96 bytes, where sizeOf
            // has to cover the name's length prefix as well as its bytes.
            ByteBuffer bb = ByteBuffer.allocate(32 + sizeOf(groupNameBytes) + 32 + 4 + 32 * count);
            writeId(bb, groupId);// 组ID
            writeText(bb, groupNameBytes);// 组名
            writeId(bb, groupMemberHash);// 组成员hash
            bb.putInt(count);// 成员数
            for (int i = 0; i < count; i++) {
                writeId(bb, memberAccountIds.get(i));// 成员帐号ID
            }
            bytes = toArray(bb);
        } catch (Exception e) {
            // Failures are logged and null is returned, so MessageFrame.encode produces no frame.
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        groupId = readId(bb);
        groupName = readText(bb);
        groupMemberHash = readId(bb);
        int count = bb.getInt();
        // Always a new list, which is empty when the count is zero or negative.
        memberAccountIds = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            memberAccountIds.add(readId(bb));
        }
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public List<String> getMemberAccountIds() {
        return memberAccountIds;
    }
}
