/*
 * Static entry points that pass outgoing messages to the shared MsgClient singleton. The
 * wait-for-response variants block until a reply arrives or the timeout ends, and they throw
 * TimeoutException. The send variants return the client's boolean result.
 */
package com.selmelia.wpchat.android.socket;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;

public abstract class MsgSendUtils
{

    /**
     * Uses a default timeout of 10 * 1000 = 10000 milliseconds.
     */
    public static AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage msg)
            throws TimeoutException
    {
        return sendMessage2WaitResponse(messageId, msg, 10 * 1000);
    }

    public static AbstractMessage sendMessage2WaitResponse(String messageId, AbstractMessage msg,
            long timeOutMillis) throws TimeoutException
    {
        MsgClient msgClient = MsgClient.getInstance();
        AbstractMessage response = msgClient.sendMessage2WaitResponse(messageId, msg,
                timeOutMillis);
        return response;
    }
    
    public static boolean sendMessage(String toAccountId, String messageId, AbstractMessage msg) {
        MsgClient client = MsgClient.getInstance();
        return client.sendMessage(toAccountId, messageId, msg);
    }
    
    /**
     * Has no timeout parameter and always waits 10000 milliseconds.
     */
    public static AbstractMessage sendBigMessage2WaitResponse(String messageId,
            AbstractMessage msg) throws TimeoutException
    {
        MsgClient msgClient = MsgClient.getInstance();
        AbstractMessage response = msgClient.sendBigMessage2WaitResponse(messageId, msg, 10 * 1000);
        return response;
    }

    /**
     * Splits one message into parts with AbstractMessage.splitBigMessage, then hands all the parts
     * to the client under the same messageId.
     */
    public static boolean sendWillSplitedMessage(String toAccountId, String messageId,
            AbstractMessage msg)
    {
        AbstractMessage[] msgs = AbstractMessage.splitBigMessage(msg);
        MsgClient client = MsgClient.getInstance();
        return client.sendSplitedMessages(toAccountId, messageId, msgs);
    }
}
