/*
 * Delivers one chat message to a client, with a body whose tail depends on the message type.
 * getBytes sizes the buffer exactly: a fixed part plus the content, then an optional format
 * section and an optional voice length, chosen by hasFileFormat and hasVoiceLength. valueOf
 * applies the same two checks to the decoded msgType, so msgType must be read before the optional
 * parts. Sender and receiver must agree on msgType for the tail to line up.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 聊天消息推送（单聊或组聊），客户端回复 ToClientMsgRespMessage 确认。
 * 报文体：int toType；32字节fromAccountId；32字节groupId（单聊全0）；32字节groupMemberHash；32字节msgId；
 * int msgType；long sendTime；int 内容长度；内容；IMAGE/VOICE：short 格式长度 + 格式；VOICE/VOICE_URL：int 语音长度。
 */
public class ToClientMsgMessage extends AbstractMessage {

    /** 接收端类型 */
    private int toType;

    /** 发送者帐号ID */
    private String fromAccountId;

    /** 组ID（组聊） */
    private String groupId;

    /** 组成员hash（组聊） */
    private String groupMemberHash;

    /** 消息ID */
    private String msgId;

    /** 消息类型 */
    private int msgType;

    /** 发送时间 */
    private Date sendTime;

    /** 消息内容 */
    private byte[] content;

    /** 文件类型 */
    private String fileFormat;

    /** 声音长度 */
    private int voiceLength;

    public ToClientMsgMessage() {
        super();
    }

    public ToClientMsgMessage(int toType, String fromAccountId, String groupId, String groupMemberHash, String msgId,
            int msgType, Date sendTime, byte[] content, String fileFormat, int voiceLength) {
        super();
        this.toType = toType;
        this.fromAccountId = fromAccountId;
        this.groupId = groupId;
        this.groupMemberHash = groupMemberHash;
        this.msgId = msgId;
        this.msgType = msgType;
        this.sendTime = sendTime;
        this.content = content;
        this.fileFormat = fileFormat;
        this.voiceLength = voiceLength;
    }

    @Override
    public int getCommand() {
        return 0x1101;
    }

    /**
     * True for VOICE and IMAGE, the types that carry a file format string.
     */
    private boolean hasFileFormat() {
        return msgType == MsgType.VOICE.getValue() || msgType == MsgType.IMAGE.getValue();
    }

    /**
     * True for VOICE and VOICE_FOR_CONTENT_URL, the types that carry a voice length. VOICE
     * therefore has both tails, with the format first.
     */
    private boolean hasVoiceLength() {
        return msgType == MsgType.VOICE.getValue() || msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue();
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        try {
            // A null format becomes "", so formatBytes is never null and its length can always be
            // added and written.
            byte[] formatBytes = toBytes(fileFormat == null ? "" : fileFormat);
            int contentLength = content == null ? 0 : content.length;
            // The fixed part is 4 for toType, four 32-byte IDs, 4 for msgType, 8 for the time and
            // 4 for the content length: 148 bytes plus the content. For example, a VOICE message
            // with 100 content bytes and a 3-byte format gives 148 + 100 + 2 + 3 + 4 = 257.
            int len = 4 + 32 * 4 + 4 + 8 + 4 + contentLength;
            if (hasFileFormat()) {
                len += 2 + formatBytes.length;
            }
            if (hasVoiceLength()) {
                len += 4;
            }
            ByteBuffer bb = ByteBuffer.allocate(len);
            bb.putInt(toType);// 接收端类型
            writeId(bb, fromAccountId);// 发送者
            writeId(bb, groupId);// 组ID
            writeId(bb, groupMemberHash);// 组成员hash
            writeId(bb, msgId);// 消息ID
            bb.putInt(msgType);// 消息类型
            // A missing send time is replaced by the current time when encoding, so the receiver
            // always gets a timestamp.
            bb.putLong(sendTime == null ? System.currentTimeMillis() : sendTime.getTime());// 发送时间
            writeBytes(bb, content);// 内容
            if (hasFileFormat()) {
                // The format length is a 2-byte short here, unlike the 4-byte length used for the
                // content.
                bb.putShort((short) formatBytes.length);// 文件格式长度
                bb.put(formatBytes);// 文件格式
            }
            if (hasVoiceLength()) {
                bb.putInt(voiceLength);// 语音长度
            }
            bytes = toArray(bb);
        } catch (Exception e) {
            log.error("", e);
        }
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer bb = ByteBuffer.wrap(body);
        toType = bb.getInt();
        fromAccountId = readId(bb);
        groupId = readId(bb);
        groupMemberHash = readId(bb);
        msgId = readId(bb);
        msgType = bb.getInt();
        sendTime = new Date(bb.getLong());
        // Content that was null when sent decodes as an empty array, because writeBytes writes
        // length 0 for null.
        content = readBytes(bb);
        if (hasFileFormat()) {
            // Reads the short length, then that many bytes, and decodes them as UTF-8.
            byte[] bs = new byte[bb.getShort()];
            bb.get(bs);
            fileFormat = com.selmelia.base.wpcf.util.StringUtils.newString(bs, "UTF-8");
        }
        if (hasVoiceLength()) {
            voiceLength = bb.getInt();
        }
        return this;
    }

    public int getToType() {
        return toType;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMemberHash() {
        return groupMemberHash;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public byte[] getContent() {
        return content;
    }

    public int getVoiceLength() {
        return voiceLength;
    }
}
