/*
 * Declares two abstract hooks: the public dealMessage receives the message together with its
 * ActionContext, while the protected doDealMessage receives the message alone.
 */
package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.common.AbstractMessage;

/**
 * 推送报文的处理者：每条推送新建一个实例，调用 dealMessage。
 */
public abstract class ActionSupport {

    public abstract void dealMessage(AbstractMessage msg, ActionContext actionContext);

    protected abstract void doDealMessage(AbstractMessage msg);
}
