/*
 * Encodes and decodes the body of a chat message delivered to a client. The layout is 32-byte
 * session and sender IDs, target type, content type, length-prefixed content, an optional file
 * format, the send time in epoch milliseconds, a 32-byte message ID, and a trailing voice length
 * for voice types. getBytes and valueOf share one field order, which places the message ID before
 * the voice length, and no version switch applies here. valueOf fills this instance in place and
 * returns it.
 */
package net.quatenex.weixinserver.message.wpdy;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

public class WpdyToClientMsgMessage extends AbstractMessage {
	private String sessionId;
	private String fromAccountId;
	private int toType;
	private int msgType;
	private byte[] content;
	/**
	 * Sent as the content length prefix; setContent does not update it, so set both together when
	 * setters are used.
	 */
	private int contentLength;
	private String fileFormat;
	/**
	 * Character count of fileFormat, taken in the constructor and written as the format length
	 * prefix.
	 */
	private short fileFormatLength;
	private Date sendTime;
	private String msgId;
	private int voiceLength;
	
	public WpdyToClientMsgMessage() {
		super();
	}
	
	public WpdyToClientMsgMessage(String sessionId, String fromAccountId, int toType, int msgType, byte[] content, String fileFormat, Date sendTime, String msgId, int voiceLength) {
		super();
		this.sessionId = sessionId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.msgType = msgType;
		this.content = content;
		if (this.content != null) {
			this.contentLength = this.content.length;
		}
		this.fileFormat = fileFormat;
		if (this.fileFormat != null) {
			this.fileFormatLength = (short) this.fileFormat.length();
		}
		this.sendTime = sendTime;
		this.msgId = msgId;
		this.voiceLength = voiceLength;
	}

	@Override
	public int getCommand() {
		return 0x4007;
	}

	@Override
	public byte[] getBytes() {
		byte[] arr = null;
		
		try {
			// 122 bytes cover every fixed field that can appear: 32 + 32 for the IDs, 4 + 4 + 4
			// for target type, content type and length, 2 for the format length, 8 for the time,
			// 32 for the message ID and 4 for the voice length. A voice message with 100 content
			// bytes and a 3-character format fills all 225 bytes exactly, while a 10-byte text
			// message allocates 132 and writes 126.
			int loginMsgLen = 122 + contentLength + fileFormatLength;
			ByteBuffer bb = ByteBuffer.allocate(loginMsgLen);
			// Each ID is expected to encode to exactly 32 bytes; a longer value overflows the
			// buffer, the exception is logged and null is returned.
			bb.put(StringUtils.getBytes(sessionId, "UTF-8"));// 会话ID，32字节
			bb.put(StringUtils.getBytes(fromAccountId, "UTF-8"));// 发送消息的联系人ID，32字节
			bb.putInt(toType);// 接收消息的联系人类型，4字节
			bb.putInt(msgType);// 内容类型，4字节
			bb.putInt(contentLength);// 内容长度，4字节
			if (contentLength > 0) {
				bb.put(content);// 内容
			}
			if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.IMAGE.getValue()) {
				// This writes the stored field rather than recomputing it, so after using
				// setFileFormat also set fileFormatLength to match.
				bb.putShort(fileFormatLength);// 内容文件格式长度，2字节
				bb.put(StringUtils.getBytes(fileFormat, "UTF-8"));// 内容文件格式
			}
			// sendTime must be non-null; otherwise the failure is logged and null is returned.
			bb.putLong(sendTime.getTime());// 发送时间，8字节
			bb.put(StringUtils.getBytes(msgId, "UTF-8"));// 消息ID，32字节
			if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
				bb.putInt(voiceLength);// 语音文件长度，4字节
			}
			((Buffer) bb).flip();
			// After the flip, remaining counts only the written bytes, so unused allocated space
			// is dropped.
			arr = new byte[bb.remaining()];
			bb.get(arr);
		} catch (Exception e) {
			// Any failure makes the method return null instead of throwing.
			log.error("", e);
		}
		
		return arr;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		// Reads the fields in the order getBytes writes them; running short in a fixed-size read
		// throws BufferUnderflowException from ByteBuffer.
		ByteBuffer bb = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		bb.get(bs);
		this.sessionId = StringUtils.newString(bs, "UTF-8");
		bs = new byte[32];
		bb.get(bs);
		this.fromAccountId = StringUtils.newString(bs, "UTF-8");
		this.toType = bb.getInt();
		this.msgType = bb.getInt();
		this.contentLength = bb.getInt();
		if (this.contentLength > 0) {
			// The length is checked against the remaining bytes before allocating, so a bad length
			// fails early; a length of 0 or less leaves content as it was.
			if (this.contentLength > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			this.content = new byte[this.contentLength];
			bb.get(this.content);
		}
		if (this.msgType == MsgType.VOICE.getValue() || this.msgType == MsgType.IMAGE.getValue()) {
			this.fileFormatLength = bb.getShort();
			bs = new byte[this.fileFormatLength];
			bb.get(bs);
			this.fileFormat = StringUtils.newString(bs, "UTF-8");
		}
		// Read back as epoch milliseconds, matching the getTime value written by getBytes.
		this.sendTime = new Date(bb.getLong());
		bs = new byte[32];
		bb.get(bs);
		this.msgId = StringUtils.newString(bs, "UTF-8");
		if (this.msgType == MsgType.VOICE.getValue() || this.msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
			this.voiceLength = bb.getInt();
		}
		return this;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getFromAccountId() {
		return fromAccountId;
	}
	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}
	public int getToType() {
		return toType;
	}
	public void setToType(int toType) {
		this.toType = toType;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public int getContentLength() {
		return contentLength;
	}
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
	public short getFileFormatLength() {
		return fileFormatLength;
	}
	public void setFileFormatLength(short fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public Date getSendTime() {
		return sendTime;
	}
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}
	
}
