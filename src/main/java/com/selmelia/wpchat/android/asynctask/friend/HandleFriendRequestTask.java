/*
 * Sends the user's decision on a friend request without waiting for any reply, and reports success
 * as soon as the send call returns.
 */
package com.selmelia.wpchat.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.socket.MsgClient;

import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;

public class HandleFriendRequestTask extends MAbstractTask<Object> {

    public HandleFriendRequestTask(Context context){
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        Result<Object> result = null;

        // args[0] is the requesting account id and args[1] an Integer handle code. A null args[1]
        // throws on unboxing, and with no try block that exception reaches the caller.
        String requestAccountId = (String) args[0];
        int handleCode = (Integer) args[1];

        // Nothing is awaited, so the success below only means the send call returned. Any
        // exception it throws propagates to the caller.
        MsgClient.getInstance().sendMessage(null,
                                            UUIDUtils.createId(),
                                            new FromHandleFriendRequestMessage(handleCode, requestAccountId));

        result = new Result<Object>(true, null);

        return result;
    }

}
