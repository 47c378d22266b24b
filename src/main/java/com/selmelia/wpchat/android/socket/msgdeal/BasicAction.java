/*
 * Base class for handlers of incoming server messages. dealMessage copies the Android context, the
 * logged-in user and the ActionContext into fields, then calls doDealMessage. Subclasses can rely
 * on those fields being set there, and they reply through responseMessage.
 */
package com.selmelia.wpchat.android.socket.msgdeal;

import android.content.Context;

import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.socket.MsgSendUtils;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;
import net.quatenex.weixinserver.wx.action.ActionSupport;

/**
 * 一次请求的响应对象
 */
public abstract class BasicAction extends ActionSupport
{

    protected Context context;

    protected LoginedUser loginedUser;

    protected ActionContext actionContext;

    /**
     * The casts throw ClassCastException if the context parameters hold other types. The fields
     * must be set before doDealMessage, because subclasses read them at once.
     */
    @Override
    public void dealMessage(AbstractMessage msg, ActionContext actionContext)
    {
        this.context = (Context) actionContext.getParameter("context");
        this.loginedUser = (LoginedUser) actionContext.getParameter("loginedUser");
        this.actionContext = actionContext;
        doDealMessage(msg);
    }

    @Override
    protected abstract void doDealMessage(AbstractMessage msg);

    /**
     * 返回请求的响应
     */
    protected void responseMessage(AbstractMessage msg)
    {
        // Reuses the incoming request's message id, so the reply is paired with the request it
        // answers. The target account is null here.
        MsgSendUtils.sendMessage(null, actionContext.getMessageId(), msg);
    }

    protected void responseMessage(String toAccountId, AbstractMessage msg)
    {
        MsgSendUtils.sendMessage(toAccountId, actionContext.getMessageId(), msg);
    }
}
