/*
 * Asks the server to cancel a question and waits for the reply; the question id is the only
 * argument. On reply type 1 the Result is a success carrying the server's message text. Other
 * reply types fail with the type as the Result's data. A missing or unexpected reply, a timeout or
 * any other exception fails with a fixed message string.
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
import net.quatenex.weixinserver.message.wpdy2.FromStudentCancelQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentCancelQuestionRespMessage;

public class CancelQuestionTask extends MAbstractTask<Object>{

	public CancelQuestionTask(Context context) {
		super(context);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		String questionId = (String)params[0];
		Result<Object> result;
		try {
			// A TimeoutException from the send-and-wait call is caught apart from other errors, so
			// the two cases get distinct failure messages.
			AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromStudentCancelQuestionMessage(questionId));
			if(message!=null){
				if(message instanceof FromStudentCancelQuestionRespMessage){
					FromStudentCancelQuestionRespMessage retMessage = (FromStudentCancelQuestionRespMessage)message;
					switch (retMessage.getType()) {
					case 1:
						result = new Result<Object>(true,retMessage.getMessage());
						break;
					default:
						result = new Result<Object>(false,null,retMessage.getType());
						break;
					}
				}else{
					result = new Result<Object>(false,"返回消息错误");
				}
			}else{
				result = new Result<Object>(false,"请求错误");
			}
		} catch (TimeoutException e) {
			LogUtils.error(e);
			result = new Result<Object>(false,"请求超时");
		} catch(Exception e){
			LogUtils.error(e);
			result = new Result<Object>(false,"请求异常");
		}
		return result;
	}

}
