/*
 * Asks the server to refresh one question and, on success, writes the new creation time returned
 * by the server into the local question store. The request carries the question id under a freshly
 * created message id. The code then waits for the reply. If the reply type is 1, its message text
 * is parsed as JSON, "newCreationTime" is read and turned into a Date, and the stored row with the
 * same question id is updated. Other types, null replies, replies of another class, timeouts and
 * any exception give a failed Result with fixed text.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.dy.QuestionDao;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.Date;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentRefreshQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentRefreshQuestionRespMessage;

import org.json.JSONObject;

public class RefreshQuestionTask extends MAbstractTask<Object> {

    public RefreshQuestionTask(Context context){
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... args) {
        Result<Object> result = null;
        // args[0] must be a String. It is cast outside the try block, so a bad argument propagates
        // to the caller.
        String questionId = (String) args[0];
        try {
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(),
                                                                            new FromStudentRefreshQuestionMessage(questionId));
            if (message != null) {
                if (message instanceof FromStudentRefreshQuestionRespMessage) {
                    FromStudentRefreshQuestionRespMessage respMessage = (FromStudentRefreshQuestionRespMessage) message;

                    switch (respMessage.getType()) {
                    case 1: {
                        // The reply text must be a JSON object with a newCreationTime string. A
                        // parse error or a missing key throws JSONException, which lands in the
                        // generic catch, so the local row is left unchanged and the task reports
                        // failure.
                        JSONObject retObj = new JSONObject(respMessage.getMessage());
                        QuestionDao questionDao = new QuestionDao(context);
                        Date creation_time = DateUtils.string2DateTime(retObj.getString("newCreationTime"));
                        // The row is keyed by the question id that was sent, not by any id taken
                        // from the reply.
                        questionDao.modifyCreationTimeById(questionId, creation_time);

                        // Success is set only after the local update returns, so a database error
                        // still ends in the failure branch.
                        result = new Result<Object>(true, null);
                        break;
                    }
                    default: result = new Result<Object>(false, "刷新问题失败");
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
