/*
 * Acknowledgement with the base code-and-text body; only the no-argument constructor exists, so
 * the fields are set through setters.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

/**
 * 被删除好友通知的确认
 */
public class ToClientDeletedFriendRespMessage extends AbstractTypeMessage {

    public ToClientDeletedFriendRespMessage() {
        super();
    }

    @Override
    public int getCommand() {
        return 0x80004033;
    }
}
