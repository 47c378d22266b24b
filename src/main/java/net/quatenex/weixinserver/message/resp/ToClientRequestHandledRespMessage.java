/*
 * Acknowledgement with the base code-and-text body; only the no-argument constructor exists, so
 * the fields are set through setters.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 好友请求已处理通知的确认
 */
public class ToClientRequestHandledRespMessage extends AbstractTypeMessage {

    public ToClientRequestHandledRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80002001;
    }
}
