/*
 * Downloads the list of question types from the server and saves it through QuestionTypeDao. It
 * takes no arguments, sends one request and waits for the reply. For reply type 1 it parses the
 * body as a JSON array of objects with id, name and levelCode, then saves the whole list in one
 * call. The Result carries no data, so the caller only learns success or failure.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.socket.MsgSendUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromClientGetQuestionTypeMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromClientGetQuestionTypeRespMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionSubjectTask extends MAbstractTask<String>{
	
	public GetQuestionSubjectTask(Context context) {
		super(context);
	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		Result<String> result;
		try {
			//同步
			AbstractMessage message = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), new FromClientGetQuestionTypeMessage());
			if(message!=null){
				if(message instanceof FromClientGetQuestionTypeRespMessage){
					FromClientGetQuestionTypeRespMessage retMessage = (FromClientGetQuestionTypeRespMessage)message;
					if(1==retMessage.getType()){
						// An empty body on a type-1 reply still counts as success, with nothing
						// saved.
						if(!Validators.isEmpty(retMessage.getMessage())){
							List<QuestionType> questionTypeList = new ArrayList<QuestionType>();
							JSONArray retArr = new JSONArray(retMessage.getMessage());
							for(int i=0;i<retArr.length();i++){
								JSONObject obj = retArr.getJSONObject(i);
								QuestionType questionType =new QuestionType();
								// id is read with JSONObject.getString, which throws when the key
								// is missing. Because saving happens after the loop, one bad entry
								// fails the task and none of the list is saved.
								questionType.setId(obj.getString("id"));
								questionType.setName(JsonUtils.getString(obj, "name"));
								questionType.setLevelCode(JsonUtils.getString(obj, "levelCode"));
								questionTypeList.add(questionType);
							}
							new QuestionTypeDao(context).addQuestionTypes(questionTypeList);
						}
						result = new Result<String>(true,null);
					}else{
						// Other reply types fail with neither a message nor data.
						result = new Result<String>(false,null);
					}
				}else{
					result = new Result<String>(false,"返回消息错误");
				}
			}else{
				result = new Result<String>(false,"请求错误");
			}
		} catch (TimeoutException e) {
			LogUtils.error(e);
			result = new Result<String>(false,"请求超时");
		} catch(Exception e){
			LogUtils.error(e);
			result = new Result<String>(false,"请求异常");
		}
		return result;
	}

}
