/*
 * Typed response that carries a result type and an optional description through
 * AbstractTypeMessage. It is identified by its own fixed command code, and TYPE_SUCCESS and
 * TYPE_FAIL are the result values it defines.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 删除好友响应
 */
public class FromClientDeleteFriendRespMessage extends AbstractTypeMessage {

	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;

	public FromClientDeleteFriendRespMessage() {
		super();
	}

	public FromClientDeleteFriendRespMessage(int type) {
		super(type);
	}

	public FromClientDeleteFriendRespMessage(int type, String desc) {
		super(type, desc);
	}

	@Override
	public int getCommand() {
		// Fixed command code that tells this response apart from the sibling response classes.
		return 0x80004032;
	}

}
