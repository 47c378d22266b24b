/*
 * Thin helper over java.util.logging, named after the caller's class; errors are logged at SEVERE
 * with the throwable attached.
 */
package net.quatenex.weixinserver.message.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 消息日志：java.util.logging 的简单包装（纯Java，客户端和服务端共用）。
 */
public final class MessageLog {

    private final String name;

    private MessageLog(String name) {
        this.name = name;
    }

    public static MessageLog getLog(Class<?> clazz) {
        return new MessageLog(clazz.getName());
    }

    public void error(String msg, Throwable t) {
        // The Logger is looked up by name on each call instead of being held.
        Logger.getLogger(name).log(Level.SEVERE, msg, t);
    }
}
