/*
 * Encodes and decodes a client chat message body: recipient type and id, then message type, then
 * length-prefixed content, then extra fields that depend on the message type. The constructor
 * fills the fields from enum values, getBytes writes them into a big-endian byte array, and
 * valueOf reads the same layout back into this object and returns it. A file-format string is
 * present only for VOICE and IMAGE, and a voice length only for VOICE and VOICE_FOR_CONTENT_URL.
 * So VOICE carries both, and IMAGE_FOR_CONTENT_URL carries neither.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.commons.lang.StringUtils;

public class FromClientMsgMessage extends AbstractMessage {
	/** 接收端类型 */
	private int toType;

	/** 接收端：用户帐号、组id、系统主题 */
	private String toId;

	/** 消息类型 */
	private int msgType;

	/** 消息内容长度 */
	private int contentLength;

	/** 消息内容 */
	private byte[] content;
	
	/** 文件类型长度*/
	private short fileFormatLength;
	
	/** 文件类型*/
	private String fileFormat;
	
	/**
	 * 声音长度
	 */
	private int voiceLength;

	public FromClientMsgMessage(ToType toType, String toId, MsgType msgType,
			byte[] content, String fileFormat, int voiceLength) {
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		// A null content is kept as null and counted as length 0.
		if (content == null) {
			contentLength = 0;
		} else {
			contentLength = content.length;
		}
		this.content = content;
		// A null or empty format becomes "", so getBytes can take its length without a null check.
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		this.fileFormatLength = (short) this.fileFormat.length();
		this.voiceLength = voiceLength;
	}

	public FromClientMsgMessage() {
	}

	@Override
	public int getCommand() {
		return 4352;
	}

	@Override
	public byte[] getBytes() {
		// Room for the content plus 64 bytes for every other field. Example: a VOICE message with
		// 100 content bytes, format "amr" and a 32-byte id writes 4+32+4+4+100+2+3+4 = 153 bytes
		// into a 164-byte buffer.
		ByteBuffer buf = ByteBuffer.allocate(contentLength + 64);
		// to
		buf.putInt(toType);
		// valueOf reads this field back as exactly 32 bytes, so the encoded id must take that
		// width.
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));
		buf.putInt(msgType);
		buf.putInt(content == null ? 0 : content.length);
		if (content != null) {
			buf.put(content);
		}
		// 判断是否存在扩展字段
		if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.IMAGE.getValue()) {
			// Writes the char count; with a single-byte charset this equals the number of bytes
			// written next.
			buf.putShort((short) fileFormat.length());
			buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		}
		if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
			buf.putInt(voiceLength);
		}
		((Buffer) buf).flip();

		// After flip, remaining equals the bytes written, so the result is trimmed to the used
		// part of the buffer.
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		toType = buf.getInt();

		// to
		byte[] bytes = new byte[32];
		buf.get(bytes);
		toId = com.selmelia.base.wpcf.util.StringUtils.newString(bytes, "iso8859-1");

		msgType = buf.getInt();
		contentLength = buf.getInt();
		// A negative length, or one past the end of the body, is rejected with
		// BufferUnderflowException before any array is allocated.
		if (contentLength < 0 || contentLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		bytes = new byte[contentLength];
		buf.get(bytes);
		content = bytes;
		
		if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.IMAGE.getValue()) {
			// Read as a signed short, so a value over 32767 comes back negative and fails the
			// check below.
			fileFormatLength = buf.getShort();
			if (fileFormatLength < 0 || fileFormatLength > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			bytes = new byte[fileFormatLength];
			buf.get(bytes);
			fileFormat = com.selmelia.base.wpcf.util.StringUtils.newString(bytes, "iso8859-1");
		}
		
		if (msgType  == MsgType.VOICE.getValue() || msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
			voiceLength = buf.getInt();
		}

		return this;
	}

	/**
	 * An unknown stored code comes back as TEXT, as MsgType.valueOf(int) gives.
	 */
	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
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

	public ToType getToType() {
		return ToType.valueOf(toType);
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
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

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

}
