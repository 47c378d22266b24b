/*
 * Typed response holding a result type and an optional description through AbstractTypeMessage. It
 * differs from its siblings by defining three result values, success, fail and a second fail,
 * under its own command code.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 添加好友请求回复
 */
public class FromRequestFriendRespMessage extends AbstractTypeMessage {

	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;
	public static final int TYPE_FAIL2 = 3;

	public FromRequestFriendRespMessage() {
		super();
	}

	public FromRequestFriendRespMessage(int type) {
		super(type);
	}

	public FromRequestFriendRespMessage(int type, String desc) {
		super(type, desc);
	}

	@Override
	public int getCommand() {
		// Fixed command code for this response, distinct from the other response classes.
		return 0x80001800;
	}

}
