/*
 * Reply carrying an account id, an update flag and a list of friend ids, each id a fixed 32 bytes
 * behind an int count.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 查询好友列表回复：isNeedUpdateFriend 为1时 friendAccountIdList 是完整的好友列表。
 * 报文体：32字节accountId；int isNeedUpdateFriend；int 好友数；好友数 × 32字节帐号ID。
 */
public class FromQueryFriendRespMessage extends AbstractMessage {

    /** 帐号ID */
    private String accountId;

    /** 是否需要更新本地好友列表：1 是，0 否 */
    private int isNeedUpdateFriend;

    /** 好友帐号ID */
    private List<String> friendAccountIdList;

    public FromQueryFriendRespMessage() {
        super();
    }

    public FromQueryFriendRespMessage(String accountId, int isNeedUpdateFriend, List<String> friendAccountIdList) {
        super();
        this.accountId = accountId;
        this.isNeedUpdateFriend = isNeedUpdateFriend;
        this.friendAccountIdList = friendAccountIdList;
    }

    @Override
    public int getCommand() {
        return 0x80001900;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // A null list is written as zero friends, so the encoded count and the loop below
            // always agree.
            int count = friendAccountIdList == null ? 0 : friendAccountIdList.size();
            // Fixed layout: two friends take 32 + 4 + 4 + 2 × 32 = 104 bytes.
            ByteBuffer bb = ByteBuffer.allocate(32 + 4 + 4 + 32 * count);
            writeId(bb, accountId);// 帐号ID
            bb.putInt(isNeedUpdateFriend);// 是否需要更新
            bb.putInt(count);// 好友数
            for (int i = 0; i < count; i++) {
                writeId(bb, friendAccountIdList.get(i));// 好友帐号ID
            }
            bytes = toArray(bb);
        } catch (Exception e) {
            // On any failure the error is logged and null is returned, which MessageFrame.encode
            // passes on as no frame.
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        accountId = readId(bb);
        isNeedUpdateFriend = bb.getInt();
        int count = bb.getInt();
        // A new list is built on every decode, so after valueOf the list is never null; it is
        // empty when the count is zero or negative.
        friendAccountIdList = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            friendAccountIdList.add(readId(bb));
        }
        return this;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getIsNeedUpdateFriend() {
        return isNeedUpdateFriend;
    }

    public List<String> getFriendAccountIdList() {
        return friendAccountIdList;
    }
}
