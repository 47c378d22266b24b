/*
 * Encodes and decodes the body of a client-sent chat message: fixed 32-byte session and target
 * IDs, target type, content type and length-prefixed content, followed by fields that appear only
 * for certain MsgType values. getBytes and valueOf walk the same field order, so a layout change
 * must be made in both. The message version held by the superclass decides whether a trailing
 * 32-byte message ID is present, so it must be set before either method runs. valueOf fills this
 * instance in place and returns it.
 */
package net.quatenex.weixinserver.message.wpdy;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;

public class WpdyFromClientMsgMessage extends AbstractMessage {
	/**
	 * Version value that adds the trailing 32-byte message ID to the layout.
	 */
	public static final byte MSG_VERSION_1 = 1;
	
	private String sessionId;
	private int toType;
	private String toId;
	private int msgType;
	private byte[] content;
	/**
	 * Sent as the length prefix of content; setContent does not update it, so both must be set
	 * together when setters are used.
	 */
	private int contentLength;
	private String fileFormat;
	/**
	 * Character count of fileFormat; since getBytes encodes that string as ISO-8859-1, one byte
	 * per character, it also equals the encoded byte count.
	 */
	private short fileFormatLength;
	private int voiceLength;
	private String id;
	
	public WpdyFromClientMsgMessage() {
		super();
	}
	
	public WpdyFromClientMsgMessage(String sessionId, int toType, String toId, int msgType, byte[] content, String fileFormat, int voiceLength, String id) {
		super();
		this.sessionId = sessionId;
		this.toType = toType;
		this.toId = toId;
		this.msgType = msgType;
		this.content = content;
		// A null content leaves contentLength at 0, so getBytes writes no content bytes.
		if (this.content != null) {
			this.contentLength = this.content.length;
		}
		this.fileFormat = fileFormat;
		if (this.fileFormat != null) {
			this.fileFormatLength = (short) this.fileFormat.length();
		}
		this.voiceLength = voiceLength;
		this.id = id;
	}

	@Override
	public int getCommand() {
		return 0x4006;
	}

	@Override
	public byte[] getBytes() {
		byte[] arr = null;
		
		try {
			// 82 bytes cover every fixed field that can appear: 32 + 32 for the IDs, 4 + 4 + 4 for
			// target type, content type and length, 2 for the format length and 4 for the voice
			// length. The buffer may be larger than what is written; for example a 10-byte text
			// message without version 1 allocates 92 bytes and yields 86.
			int loginMsgLen = 82 + contentLength + fileFormatLength;
			if (getMsgVersion() == MSG_VERSION_1) {
				loginMsgLen += 32;// 消息ID
			}
			
			ByteBuffer bb = ByteBuffer.allocate(loginMsgLen);
			// Each ID is expected to encode to exactly 32 bytes; a longer value overflows the
			// budgeted buffer, the exception is logged below and null is returned.
			bb.put(StringUtils.getBytes(sessionId, "UTF-8"));// 会话ID，32字节
			bb.put(StringUtils.getBytes(toId, "UTF-8"));// 接收消息的联系人ID，32字节
			bb.putInt(toType);// 接收消息的联系人类型，4字节
			bb.putInt(msgType);// 内容类型，4字节
			bb.putInt(contentLength);// 内容长度，4字节
			if (contentLength > 0) {
				bb.put(content);// 内容
			}
			// fileFormat must be non-null for VOICE and IMAGE; otherwise the failure is logged and
			// null is returned.
			if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.IMAGE.getValue()) {
				bb.putShort((short) fileFormat.length());// 内容文件格式长度，2字节
				bb.put(StringUtils.getBytes(fileFormat, "iso8859-1"));// 内容文件格式
			}
			
			if (msgType == MsgType.VOICE.getValue() || msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
				bb.putInt(voiceLength);// 语音文件长度，4字节
			}
			
			if (getMsgVersion() == MSG_VERSION_1) {
				bb.put(StringUtils.getBytes(id, "UTF-8"));// 消息ID，32字节
			}
			
			((Buffer) bb).flip();
			// After the flip, remaining counts only the bytes actually written, so unused
			// allocated space is dropped from the result.
			arr = new byte[bb.remaining()];
			bb.get(arr);
		} catch (Exception e) {
			// Any failure, such as an overflow or a null field, yields a null return instead of an
			// exception.
			log.error("", e);
		}
		
		return arr;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		// Reads the fields in the same order getBytes writes them; running short during any
		// fixed-size read throws BufferUnderflowException from ByteBuffer.
		ByteBuffer bb = ByteBuffer.wrap(body);
		byte[] bs = new byte[32];
		bb.get(bs);
		this.sessionId = StringUtils.newString(bs, "UTF-8");
		bs = new byte[32];
		bb.get(bs);
		this.toId = StringUtils.newString(bs, "UTF-8");
		this.toType = bb.getInt();
		this.msgType = bb.getInt();
		this.contentLength = bb.getInt();
		if (this.contentLength > 0) {
			// The declared length is checked against the remaining bytes before the array is
			// allocated, so a bad length fails without allocating that size. A length of 0 or less
			// leaves content as it was.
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
			this.fileFormat = StringUtils.newString(bs, "iso8859-1");
		}
		if (this.msgType == MsgType.VOICE.getValue() || this.msgType == MsgType.VOICE_FOR_CONTENT_URL.getValue()) {
			this.voiceLength = bb.getInt();
		}
		// The version must match the sender's, otherwise the trailing ID is read when absent or
		// left unread.
		if (getMsgVersion() == MSG_VERSION_1) {
			bs = new byte[32];
			bb.get(bs);
			this.id = StringUtils.newString(bs, "UTF-8");
		}
		return this;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getToType() {
		return toType;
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
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
}
