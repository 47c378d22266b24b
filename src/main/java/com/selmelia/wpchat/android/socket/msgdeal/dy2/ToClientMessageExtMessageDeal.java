/*
 * Answers an extension message with an empty ToClientMessageExtRespMessage acknowledgement and
 * ignores the message content.
 */
package com.selmelia.wpchat.android.socket.msgdeal.dy2;

import com.selmelia.wpchat.android.socket.msgdeal.BasicAction;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.ToClientMessageExtRespMessage;

/**
 * 消息扩展
 */
public class ToClientMessageExtMessageDeal extends BasicAction
{

    @Override
    protected void doDealMessage(AbstractMessage msg)
    {
        responseMessage(new ToClientMessageExtRespMessage());
    }

}
