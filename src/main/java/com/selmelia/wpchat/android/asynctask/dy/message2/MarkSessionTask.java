/*
 * Sends a student's star rating for a session over the socket connection and waits for the
 * server's reply. A FromStudentMarkSessionMessage built from the arguments goes out through
 * MsgSendUtils.sendMessage2WaitResponse under a fresh id, and the reply's type decides the Result.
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
import net.quatenex.weixinserver.message.wpdy2.FromStudentMarkSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentMarkSessionRespMessage;

public class MarkSessionTask extends MAbstractTask<Object> {

    public MarkSessionTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        // The args are the session id, an Integer star level and the target account id. These
        // casts and the unboxing run before the try, so a null or wrong argument throws to the
        // caller.
        String sessionId = (String) args[0];
        int starLevel = (Integer) args[1];
        String toAccountId = (String) args[2];

        Result<Object> result;
        try {
            FromStudentMarkSessionMessage fromStudentMarkSessionMessage = new FromStudentMarkSessionMessage(
                    sessionId, starLevel, toAccountId);

            // The call waits for the matching reply. A TimeoutException becomes "请求超时", and other
            // exceptions become "请求异常".
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(),
                    fromStudentMarkSessionMessage);

            if (message != null) {
                if (message instanceof FromStudentMarkSessionRespMessage) {
                    FromStudentMarkSessionRespMessage retMessage = (FromStudentMarkSessionRespMessage) message;
                    // Type 1 is the only success. Any other type fails with a null message and
                    // carries the type code as data, so the caller can tell the cases apart.
                    switch (retMessage.getType()) {
                        case 1:

                            result = new Result<Object>(true, null);
                            break;
                        default:
                            result = new Result<Object>(false, null, retMessage.getType());
                            break;
                    }
                } else {
                    // A reply of another message class is reported as "返回消息错误", and a null reply
                    // as "请求错误".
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
