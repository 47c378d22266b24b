/*
 * Extension push that defines only a no-arg constructor and its command code. Its body handling
 * comes from AbstractTypeMessage.
 */
package net.quatenex.weixinserver.message.wpdy2;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 消息扩展推送
 */
public class ToClientMessageExtMessage extends AbstractTypeMessage {

    public ToClientMessageExtMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x4122;
    }
}
