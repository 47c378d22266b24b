/*
 * Asks the server to delete a friend by account id and waits for the reply. No local data is
 * changed here. A reply of type 1 maps to success and any other type maps to failure, each with a
 * fixed text. A wrong or missing reply, a timeout and any other exception give failures with their
 * own texts.
 */
package com.selmelia.wpchat.android.asynctask.friend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;

public class DeleteFriendTask extends MAbstractTask<Object> {

    public DeleteFriendTask(Context context){
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        Result<Object> result = null;
        // args[0] must be a String. The cast is done before the try block, so a bad argument is
        // not caught here.
        String friendAccountId = (String) args[0];

        try {

            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(),
                                                                            new FromClientDeleteFriendMessage(friendAccountId));
            // No separate null check is needed, because instanceof is false for null. A null reply
            // therefore takes the else branch with the response-error text.
            if (message instanceof FromClientDeleteFriendRespMessage) {
                FromClientDeleteFriendRespMessage friendRespMessage = (FromClientDeleteFriendRespMessage) message;

                if (1 == friendRespMessage.getType()) {
                    result = new Result<Object>(true, "删除好友成功");
                } else {
                    result = new Result<Object>(false, "删除好友失败");
                }
            } else {
                result = new Result<Object>(false, "响应消息错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "消息超时");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "消息异常");
        }

        return result;
    }

}
