package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 消息扩展推送的确认
 */
public class ToClientMessageExtRespMessage extends AbstractTypeMessage {

    public ToClientMessageExtRespMessage() {
        super();
    }

    public ToClientMessageExtRespMessage(int type) {
        super(type);
    }

    public ToClientMessageExtRespMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x80004122;
    }
}
