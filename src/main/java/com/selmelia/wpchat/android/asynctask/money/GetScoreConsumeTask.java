/*
 * Fetches the account's recent score consumption records and converts the JSON reply into
 * QaScoreConsume entries. The request is built the same way as in GetMoneyConsumeTask, but the
 * records are read from the message array itself and the amount from a score field. onHttpRequest
 * sends a POST form built from positional params with the account id. Failures inside the try come
 * back as a Result with success false and a short text.
 */
package com.selmelia.wpchat.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.QaScoreConsume;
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
public class GetScoreConsumeTask extends MAbstractTask<List<QaScoreConsume>> {

	/**
	 * Uses the single-argument base constructor, so whether a progress dialog shows is left to
	 * MAbstractTask's default.
	 */
	public GetScoreConsumeTask(Context context) {
		super(context);
	}

	@Override
	protected Result<List<QaScoreConsume>> onHttpRequest(Object... params) {
		// Expected params are [0] LoginedUser, [1] Integer count, [2] Integer type, and for types
		// 2 and 3 also [3] a time String. These casts happen outside the try.
		LoginedUser loginedUser = (LoginedUser)params[0];
		int getNum = (Integer) params[1];
		int getType = (Integer) params[2];

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("getNum", String.valueOf(getNum));
		paramsMap.put("getType", String.valueOf(getType));
		// getTime is added only for types 2 and 3. Other types never touch params[3].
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
		Result<List<QaScoreConsume>> result;
		try {
			retStr = HttpUtils.requestURLPost(
					loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getScoreConsumeByAccountId.htm", paramsMap, loginedUser.getAccountId());
			LogUtils.debug(retStr);
			if(!Validators.isEmpty(retStr)){
				JSONObject retObj = new JSONObject(retStr);
				if("1".equals(retObj.getString("success"))){
					List<QaScoreConsume> scoreConsumeList = new ArrayList<QaScoreConsume>();
					// Here message holds the record array directly. If the server sends an object
					// or text instead, getJSONArray throws and the result becomes 请求异常.
					JSONArray objArr=retObj.getJSONArray("message");
					for(int i=0; i<objArr.length(); i++){
						JSONObject obj = objArr.getJSONObject(i);
						
						QaScoreConsume scoreConsume = new QaScoreConsume();
						scoreConsume.setId(JsonUtils.getString(obj, "id"));
						scoreConsume.setType(JsonUtils.getInt(obj, "type"));
						// The entity's amount is filled from the score field, parsed as a long.
						// For example "25" becomes 25L, while an empty or non-numeric value throws
						// and fails the whole request.
						scoreConsume.setAmount(Long.parseLong(JsonUtils.getString(obj, "score")));
						scoreConsume.setQuestionId(JsonUtils.getString(obj, "questionId"));
						scoreConsume.setContent(JsonUtils.getString(obj, "content"));
						scoreConsume.setSessionId(JsonUtils.getString(obj, "sessionId"));
						scoreConsume.setCreationTime(DateUtils.date2StringBySecond(DateUtils.string2DateTime(JsonUtils.getString(obj, "creationTime"))));
						scoreConsumeList.add(scoreConsume);
					}
					// The error text is null on success. An empty array still gives a successful
					// Result with an empty list.
					result = new Result<List<QaScoreConsume>>(true, null, scoreConsumeList);
				}else{
					result = new Result<List<QaScoreConsume>>(false,retObj.getString("message"));
				}
			}else{
				result = new Result<List<QaScoreConsume>>(false,"请求错误");
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<List<QaScoreConsume>>(false,"请求异常");
		}
		return result;
	}
}
