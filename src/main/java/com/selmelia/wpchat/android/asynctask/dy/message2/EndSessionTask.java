/*
 * Asks the server to end a session and waits for the reply; the arguments are the session id and
 * the other party's account id. Reply type 1 is a success without data, and other reply types fail
 * with the type as the Result's data. No reply, a reply of an unexpected class, a timeout or any
 * other exception fail with a fixed message and no data.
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
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentEndSessionRespMessage;

public class EndSessionTask extends MAbstractTask<Object>{

	public EndSessionTask(Context context) {
		super(context);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		String sessionId = (String)params[0];
		String toAccountId = (String)params[1];
		Result<Object> result;
		try {
			AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromStudentEndSessionMessage(sessionId,toAccountId));
			if(message!=null){
				if(message instanceof FromStudentEndSessionRespMessage){
					FromStudentEndSessionRespMessage retMessage = (FromStudentEndSessionRespMessage)message;
					switch (retMessage.getType()) {
					case 1:
						result = new Result<Object>(true,null);
						break;
					default:
						// The reply type is carried as the Result data so callers can tell
						// server-side refusals apart from the local failures below, which carry
						// only a message.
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
