/*
 * Acknowledgement message with only a no-argument constructor; getCommand returns the constant
 * command number by which this acknowledgement is told apart.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 会话已创建推送的确认
 */
public class ToClientCreateSessionRespMessage extends AbstractTypeMessage {

    public ToClientCreateSessionRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004120;
    }
}
