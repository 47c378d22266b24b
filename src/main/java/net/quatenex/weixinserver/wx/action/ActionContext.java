/*
 * Carries a message ID fixed at construction and a mutable map of named parameters; getParameter
 * returns null for a name never set, and setParameter overwrites any earlier value under that
 * name.
 */
package net.quatenex.weixinserver.wx.action;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次推送处理的上下文：报文ID（确认时沿用）和参数（如 "context"、"loginedUser"）。
 */
public class ActionContext {

    private final String messageId;

    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public ActionContext(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
