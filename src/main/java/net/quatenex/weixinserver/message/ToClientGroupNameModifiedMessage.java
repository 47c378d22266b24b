/*
 * Encodes and decodes a notice that a group was renamed, using the same layout as the rename
 * request. That layout is a group id field read back as 32 bytes, then a 4-byte length and the
 * UTF-8 group name. Only the command code and the base class differ from the request. getBytes
 * logs any exception and returns null; valueOf fills this object and returns it.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.offline.TextOfflineMessageAdapter;

/**
 * 组名已修改
 */
public class ToClientGroupNameModifiedMessage extends TextOfflineMessageAdapter {
	/** 组id */
	private String groupId;
	
	/**组名长度*/
	private int groupNameLength;
	
	/** 组名 */
	private String groupName;
	
	public ToClientGroupNameModifiedMessage() {}
	
	public ToClientGroupNameModifiedMessage(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	@Override
	public int getCommand() {
		return 16451;
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		try {
			byte[] groupNameBytes = null ;
			// The length is refreshed from the name only when a name is set. With no name, the
			// stored length is written, which is 0 for a new object.
			if(groupName!=null) {
				groupNameBytes = groupName.getBytes("UTF-8"); 
				groupNameLength = groupNameBytes.length;
			}
			// Example: the name "dev" is 3 bytes, giving a 39-byte buffer made of the id field,
			// the int length and the name.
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
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		byte[] bytes = new byte[32];
		// groupId
		buffer.get(bytes);
		groupId = StringUtils.newString(bytes, "UTF-8");
		// groupName
		groupNameLength = buffer.getInt();
		// A length of zero or less leaves groupName unchanged, and one larger than the bytes left
		// throws BufferUnderflowException.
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
