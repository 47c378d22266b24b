/*
 * Sends a re-question request for one question id over the message socket, waits for the reply and
 * maps it to a Result. A reply of type 1 is success. Any other type fails and carries that type
 * code. A null reply, a reply of another class, a timeout or any other exception each give a
 * failure with a fixed text.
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
import net.quatenex.weixinserver.message.wpdy2.FromStudentReQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentReQuestionRespMessage;

public class ReQuestionTask extends MAbstractTask<Object> {

    public ReQuestionTask(Context context){
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        Result<Object> result = null;
        // args[0] must be a String question id. The cast runs before the try block, so a missing
        // or wrongly typed argument is thrown to the caller rather than turned into a failed
        // Result.
        String questionId = (String) args[0];
        try {
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(),
                                                                            new FromStudentReQuestionMessage(questionId));
            if (message != null) {
                if (message instanceof FromStudentReQuestionRespMessage) {
                    FromStudentReQuestionRespMessage respMessage = (FromStudentReQuestionRespMessage) message;

                    switch (respMessage.getType()) {
                    case 1: result = new Result<Object>(true, null);
                            break;
                    // On failure the message stays null and the server type travels as the third
                    // argument. For example, type 3 yields Result(false, null, 3).
                    default: result = new Result<Object>(false, null, respMessage.getType());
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
