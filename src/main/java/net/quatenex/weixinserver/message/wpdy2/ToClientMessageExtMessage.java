package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 消息扩展推送
 */
public class ToClientMessageExtMessage extends AbstractTypeMessage {

    public ToClientMessageExtMessage() {
        super();
    }

    public ToClientMessageExtMessage(int type) {
        super(type);
    }

    public ToClientMessageExtMessage(int type, String desc) {
        super(type, desc);
    }

    @Override
    public int getCommand() {
        return 0x4122;
    }
}
