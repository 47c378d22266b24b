/*
 * Acknowledgement with no fields or constructor arguments of its own; it adds only the constant
 * command number returned by getCommand.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 消息扩展推送的确认
 */
public class ToClientMessageExtRespMessage extends AbstractTypeMessage {

    public ToClientMessageExtRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004122;
    }
}
