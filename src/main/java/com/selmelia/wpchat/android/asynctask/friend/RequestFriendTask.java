/*
 * Sends a friend request with a message text to another account and waits for the server's reply.
 * A reply of type 1 is success. The reply's own message text is passed to the caller on both
 * success and failure. A null reply, a reply of another class, a timeout and any other exception
 * fail with fixed texts.
 */
package com.selmelia.wpchat.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;

public class RequestFriendTask extends MAbstractTask<Object> {

    public RequestFriendTask(Context context){
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        Result<Object> result = null;
        // args[0] is the target account id and args[1] the request text, both Strings. They are
        // cast before the try block, so bad arguments propagate to the caller.
        String toAccountId = (String) args[0];
        String text = (String) args[1];

        try {
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(),
                                                                            new FromRequestFriendMessage(toAccountId,
                                                                                                         text));
            if (message != null) {
                if (message instanceof FromRequestFriendRespMessage) {
                    FromRequestFriendRespMessage respMessage = (FromRequestFriendRespMessage) message;

                    // For example, type 1 with message m gives Result(true, m), and type 0 with
                    // message m gives Result(false, m).
                    result = new Result<Object>(1 == respMessage.getType(), respMessage.getMessage());
                } else {
                    result = new Result<Object>(false, "返回消息错误");
                }
            } else {
                result = new Result<Object>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "网络不稳定，请重试");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }

}
