/*
 * Tells a client about an incoming friend request: the request ID, the requester's ID, the
 * length-prefixed verification text and the creation time in milliseconds. getBytes converts the
 * text to UTF-8 first so sizeOf can give the exact buffer size. For example, the text "hi" gives
 * 32 + 32 + (4 + 2) + 8 = 78 bytes.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 收到好友请求通知
 * 报文体：32字节id；32字节fromAccountId；int长度+UTF-8 text；long creationTime（毫秒，-1为null）。
 */
public class ToRequestFriendMessage extends TextOfflineMessageAdapter {

    /** 请求ID */
    private String id;

    /** 请求者帐号ID */
    private String fromAccountId;

    /** 验证信息 */
    private String text;

    /** 请求时间 */
    private Date creationTime;

    public ToRequestFriendMessage() {
        super();
    }

    public ToRequestFriendMessage(String id, String fromAccountId, String text, Date creationTime) {
        super();
        this.id = id;
        this.fromAccountId = fromAccountId;
        this.text = text;
        this.creationTime = creationTime;
    }

    @Override
    public int getCommand() {
        return 0x1801;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            byte[] textBytes = toBytes(text);
            ByteBuffer bb = ByteBuffer.allocate(32 + 32 + sizeOf(textBytes) + 8);
            writeId(bb, id);// 请求ID
            writeId(bb, fromAccountId);// 请求者帐号ID
            writeText(bb, textBytes);// 验证信息
            // A null time is sent as -1, so the receiver can restore null.
            bb.putLong(creationTime == null ? -1L : creationTime.getTime());// 请求时间
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        id = readId(bb);
        fromAccountId = readId(bb);
        // A null text was written with length -1 and comes back as null.
        text = readText(bb);
        long creationTimeMillis = bb.getLong();
        // Any negative value, not only -1, decodes as null; zero and above become a Date.
        creationTime = creationTimeMillis < 0 ? null : new Date(creationTimeMillis);
        return this;
    }

    public String getId() {
        return id;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public String getText() {
        return text;
    }

    public Date getCreationTime() {
        return creationTime;
    }
}
