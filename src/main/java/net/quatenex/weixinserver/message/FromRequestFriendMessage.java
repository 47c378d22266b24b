/*
 * Encodes and decodes a friend-request body: the target account id, then a length-prefixed UTF-8
 * request text. getBytes builds the byte array, or logs any exception and returns null. valueOf
 * reads the same layout back into this object.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public class FromRequestFriendMessage extends AbstractMessage {

	private int textLength;// 请求话语长度
	private String toAccoutId; // 接受端用户帐号
	private String text;// 请求话语内容

	public FromRequestFriendMessage(){}

	public FromRequestFriendMessage(String toAccoutId, String text) {
		this.toAccoutId = toAccoutId;
		this.text = text;
	}

	// 数据转换成以字节为单位的报文
	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		try {
			byte[] textBytes = null ;
			if(text!=null) {
				textBytes = text.getBytes("UTF-8"); 
				textLength = textBytes.length;
			}
			// 36 covers the account field and the 4-byte length. valueOf reads the account as 32
			// bytes, so the id must encode to that width. Example: the text "hi" is 2 UTF-8 bytes,
			// giving 38 bytes in all.
			ByteBuffer buffer = ByteBuffer.allocate(36 + textLength);
			buffer.put(StringUtils.getBytes(toAccoutId, "UTF-8"));
			buffer.putInt(textLength);
			if(textLength>0) {
				buffer.put(textBytes);
			}
			((Buffer) buffer).flip();
			bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
		} catch (Exception e) {
			log.error("", e);
		}
		return bytes;
	}

	// 字节转换成报文数据
	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];

		// accountId
		buffer.get(bytes);
		toAccoutId = StringUtils.newString(bytes, "UTF-8");

		textLength = buffer.getInt();
		// A length of zero or less means no text, and the field keeps its previous value, which is
		// null on a new object. A length larger than the bytes left throws
		// BufferUnderflowException.
		if(textLength>0) {
			if (textLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			bytes = new byte[textLength];
			buffer.get(bytes);
			text = StringUtils.newString(bytes, "UTF-8");
		}

		return this;
	}

	@Override
	public int getCommand() {
		return 6144;
	}

	public String getToAccoutId() {
		return toAccoutId;
	}

	public void setToAccoutId(String toAccoutId) {
		this.toAccoutId = toAccoutId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
