/*
 * Requests a registration verification code for a phone number. Unlike the other tasks, no account
 * id is sent, and the third argument to requestURLPost is null. The reply's message is an array
 * whose first object holds either the code or flags explaining a failure, and those flags are
 * mapped to user-facing texts. Malformed JSON gives 返回消息错误, while other exceptions give 请求异常.
 */
package com.selmelia.wpchat.android.asynctask.register;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeTask extends MAbstractTask<Object> {

	public GetVerifyCodeTask(Context context) {
		super(context);
	}

	public GetVerifyCodeTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser)params[0];
		final String phoneStr = (String)params[1];
		final String isReversal = (String) params[2];//"false"：号码已注册时报错   "true"：号码未注册时报错
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", phoneStr);
		paramsMap.put("isReversal", isReversal);
		String ret;
		Result<Object> result = null;
		try {
			ret = HttpUtils.requestURLPost(
					loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getVerifyCodeAndInsertCache.htm", paramsMap, null);
			if(StringUtils.isEmpty(ret)){
				result = new Result<Object>(false,"请求错误");
				return result;
			}
			LogUtils.debug(ret);
			JSONObject retObj;
			try {
				retObj = new JSONObject(ret);
				// message is read as an array before success is checked. A reply whose message is
				// plain text therefore fails as 返回消息错误 even on the server's error path.
				JSONArray message = retObj.getJSONArray("message");
				// This default stays when success is "1" but there is no varifyCode key, or on
				// failure when none of the flags below match.
				result = new Result<Object>(false,"返回消息错误");
				if("1".equals(retObj.getString("success"))){
					if(message.getJSONObject(0).has("varifyCode")) {
						result = new Result<Object>(true,message.getJSONObject(0).getString("varifyCode"));
					}
				}else{
					if(message.getJSONObject(0).has("isPhoneExist")){
						boolean isPhoneExist = message.getJSONObject(0).getBoolean("isPhoneExist");
						// isReversal "false" with isPhoneExist true gives the already-registered
						// text, and "true" with false gives the not-registered text. Any other
						// pairing keeps the default.
						if(isReversal.equals("false") && isPhoneExist){
							result = new Result<Object>(false,"该手机号码已注册，请输入其他号码！");
						}else if(isReversal.equals("true") && !isPhoneExist){
							result = new Result<Object>(false,"该手机号码未注册！");
						}
					} 
					// This check runs after the phone flags, so a disabled SMS service overrides
					// the registered or not-registered message.
					if(message.getJSONObject(0).has("isSmsOpen") && message.getJSONObject(0).getString("isSmsOpen").equals("false")) {
						result = new Result<Object>(false,"短信服务不正常");
					}
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				result = new Result<Object>(false,"返回消息错误");
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Object>(false,"请求异常");
		} 
		return result;
	}
}
