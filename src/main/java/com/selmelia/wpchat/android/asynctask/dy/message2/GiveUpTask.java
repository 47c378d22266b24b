/*
 * Tells the server over the socket connection that the teacher gives up a question session for a
 * given account, then waits for the matching reply. Reply type 1 becomes a success; any other type
 * becomes a failure that carries the type code.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGiveUpQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGiveUpQuestionRespMessage;

public class GiveUpTask extends MAbstractTask<Object> {


    public GiveUpTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        Result<Object> result = null;
        // Expects the session id and the target account id as Strings, in that order. They are
        // cast outside the try block.
        String sessionId = (String) params[0];
        String toAccountId = (String) params[1];

        try {
            // A new UUID identifies each request, and the call blocks until the reply or a
            // timeout.
            AbstractMessage message = MsgSendUtils
                    .sendMessage2WaitResponse(UUIDUtils.createId(), new FromTeacherGiveUpQuestionMessage(sessionId,
                            toAccountId));
            if (message != null) {
                if (message instanceof FromTeacherGiveUpQuestionRespMessage) {
                    FromTeacherGiveUpQuestionRespMessage retMessage = (FromTeacherGiveUpQuestionRespMessage) message;
                    switch (retMessage.getType()) {
                        case 1:
                            result = new Result<Object>(true, null);
                            break;
                        default:
                            // On failure the message is null and the reply's type code is the
                            // data, so callers must read the data to see why the server refused.
                            result = new Result<Object>(false, null, retMessage.getType());
                            break;
                    }
                } else {
                    result = new Result<Object>(false, "返回消息错误");
                }
            } else {
                result = new Result<Object>(false, "请求错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;

    }

}
