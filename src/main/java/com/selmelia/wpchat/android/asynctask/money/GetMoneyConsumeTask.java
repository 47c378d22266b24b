/*
 * Fetches the logged-in account's recent QA consumption records from the web server and turns the
 * JSON reply into a list of QaConsume entries. onHttpRequest reads positional params, builds a
 * POST form, sends it with the account id, and maps each element of message.qaConsumeArray to an
 * entity. Network, JSON and parse failures inside the try end in a Result with success false and a
 * short text rather than a thrown exception.
 */
package com.selmelia.wpchat.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.QaConsume;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * QA收支明细，获取最近消费记录列表
 * 
 */
public class GetMoneyConsumeTask extends MAbstractTask<List<QaConsume>> {

	/**
	 * The progress-dialog flag is passed straight to MAbstractTask.
	 */
	public GetMoneyConsumeTask(Context context,
								boolean isShowProgressDialog) {
		super(context,isShowProgressDialog);
	}

	@Override
	protected Result<List<QaConsume>> onHttpRequest(Object... params) {
		// Expected params are [0] LoginedUser, [1] Integer count, [2] Integer type, and for types
		// 2 and 3 also [3] a time String. These casts run before the try, so a wrong type or a
		// null Integer throws instead of giving a failed Result.
		LoginedUser loginedUser = (LoginedUser)params[0];
		int getNum = (Integer) params[1];
		int getType = (Integer) params[2];

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("getNum", String.valueOf(getNum));
		paramsMap.put("getType", String.valueOf(getType));
		// Only types 2 and 3 send getTime. For any other type params[3] is never read, so callers
		// may leave it out.
		switch (getType) {
		case 2:
		case 3:
			String getTime = (String) params[3];
			paramsMap.put("getTime", getTime);
			break;
		default:
			break;
		}

		String retStr;
		Result<List<QaConsume>> result;
		try {
			retStr = HttpUtils.requestURLPost(
					loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getQaConsumesByAccountId2.htm", paramsMap, loginedUser.getAccountId());
			LogUtils.debug(retStr);
			if(!Validators.isEmpty(retStr)){
				JSONObject retObj = new JSONObject(retStr);
				// success is compared as the string "1". Any other value takes the error branch,
				// where message is read as the server's error text.
				if("1".equals(retObj.getString("success"))){
					List<QaConsume> consumerDetailList = new ArrayList<QaConsume>();
					JSONArray objArr=retObj.getJSONObject("message").getJSONArray("qaConsumeArray");
					for(int i=0; i<objArr.length(); i++){
						JSONObject obj = objArr.getJSONObject(i);
						
						QaConsume qaConsume = new QaConsume();
						qaConsume.setId(JsonUtils.getString(obj, "id"));
						qaConsume.setType(JsonUtils.getInt(obj, "type"));
						// amount arrives as a string and is parsed as a long. A missing or
						// non-numeric value throws NumberFormatException, which the outer catch
						// turns into 请求异常, so one bad record discards the whole list.
						qaConsume.setAmount(Long.parseLong(JsonUtils.getString(obj, "amount")));
						qaConsume.setQuestionId(JsonUtils.getString(obj, "questionId"));
						qaConsume.setContent(JsonUtils.getString(obj, "content"));
						qaConsume.setSessionId(JsonUtils.getString(obj, "sessionId"));
						// creationTime is parsed into a date and formatted again, so the stored
						// string uses the format of DateUtils.date2StringBySecond.
						qaConsume.setCreationTime(DateUtils.date2StringBySecond(DateUtils.string2DateTime(JsonUtils.getString(obj, "creationTime"))));
						consumerDetailList.add(qaConsume);
					}
					result = new Result<List<QaConsume>>(true, null, consumerDetailList);
				}else{
					result = new Result<List<QaConsume>>(false,retObj.getString("message"));
				}
			}else{
				result = new Result<List<QaConsume>>(false,"请求错误");
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<List<QaConsume>>(false,"请求异常");
		}
		return result;
	}
}
