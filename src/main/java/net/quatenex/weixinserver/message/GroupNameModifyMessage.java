/*
 * Encodes and decodes a group rename request: a group id field followed by a length-prefixed UTF-8
 * group name. getBytes takes the length from the name, writes both into a buffer and returns the
 * bytes, or logs any exception and returns null. valueOf reads the layout back and fills this
 * object.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 组名修改
 */
public class GroupNameModifyMessage extends AbstractMessage {
	/** 组id */
	private String groupId;
	
	/**组名长度*/
	private int groupNameLength;
	
	/** 组名 */
	private String groupName;
	
	public GroupNameModifyMessage() {}
	
	public GroupNameModifyMessage(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		try {
			byte[] groupNameBytes = null ;
			// groupNameLength is updated only when a name is present. For a new object with no
			// name it stays 0, and only the id and a zero length are written.
			if(groupName!=null) {
				groupNameBytes = groupName.getBytes("UTF-8"); 
				groupNameLength = groupNameBytes.length;
			}
			// Example: the name "组名" is 6 UTF-8 bytes, so the buffer is 42 bytes: 32 for the id,
			// as valueOf expects, 4 for the length and 6 for the name.
			ByteBuffer buffer = ByteBuffer.allocate(36 + groupNameLength);
			buffer.put(StringUtils.getBytes(groupId, "UTF-8"));
			buffer.putInt(groupNameLength);
			if(groupNameLength>0) {
				buffer.put(groupNameBytes);
			}
			((Buffer) buffer).flip();
			
			bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
		} catch (Exception e) {
			log.error("", e);
		}
		return bytes;
	}

	@Override
	public int getCommand() {
		return 16450;
	}
	
	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];
		// groupId
		buffer.get(bytes);
		groupId = StringUtils.newString(bytes, "UTF-8");
		// groupName
		groupNameLength = buffer.getInt();
		// A length of zero or less skips the name, and a length past the end of the body throws
		// BufferUnderflowException instead of reading partial data.
		if(groupNameLength>0) {
			if (groupNameLength > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			bytes = new byte[groupNameLength];
			buffer.get(bytes);
			groupName = StringUtils.newString(bytes, "UTF-8");
		}
		
		return this;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
