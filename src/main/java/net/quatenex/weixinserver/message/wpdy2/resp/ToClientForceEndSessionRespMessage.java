/*
 * Acknowledgement built only through the no-argument constructor, so it sets no type or
 * description here; getCommand returns its fixed command number.
 */
package net.quatenex.weixinserver.message.wpdy2.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 会话强制结束推送的确认
 */
public class ToClientForceEndSessionRespMessage extends AbstractTypeMessage {

    public ToClientForceEndSessionRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004121;
    }
}
