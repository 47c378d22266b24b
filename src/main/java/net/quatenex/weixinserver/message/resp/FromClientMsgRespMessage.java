/*
 * Typed response that carries a result type and an optional description through
 * AbstractTypeMessage. Its fixed command code identifies it on the wire, and its result values are
 * TYPE_SUCCESS and TYPE_FAIL.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 发送消息回复
 */

public class FromClientMsgRespMessage extends AbstractTypeMessage {

	public static final int TYPE_SUCCESS = 1;
	public static final int TYPE_FAIL = 2;

	public FromClientMsgRespMessage() {
		super();
	}

	public FromClientMsgRespMessage(int type) {
		super(type);
	}

	public FromClientMsgRespMessage(int type, String desc) {
		super(type, desc);
	}

	@Override
	public int getCommand() {
		// Fixed command code; each response class returns a different constant.
		return 0x80001100;
	}

}
