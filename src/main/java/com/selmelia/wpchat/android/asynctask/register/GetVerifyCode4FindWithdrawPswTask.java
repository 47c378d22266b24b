/*
 * Asks the server for a verification code to reset the withdrawal password, sending the logged-in
 * account id and a phone number. On success the Result carries the code read from
 * message.verifyCode. Otherwise it carries the server's error text or a local one.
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
import org.json.JSONObject;

public class GetVerifyCode4FindWithdrawPswTask extends MAbstractTask<Object> {

	public GetVerifyCode4FindWithdrawPswTask(Context context) {
		super(context);
	}

	public GetVerifyCode4FindWithdrawPswTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... params) {
		// Expected params are [0] LoginedUser and [1] the phone number string.
		LoginedUser loginedUser = (LoginedUser)params[0];
		String phoneStr = (String)params[1];
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("phone", phoneStr);
		String ret;
		Result<Object> result = null;
		try {
			ret = HttpUtils.requestURLPost(
					loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getVerifyCode4RetrieveDrawPassword.htm", paramsMap, loginedUser.getAccountId());
			// An empty or null reply returns at once with 请求错误, before anything is logged.
			if(StringUtils.isEmpty(ret)){
				result = new Result<Object>(false,"请求错误");
				return result;
			}
			LogUtils.debug(ret);
			JSONObject retObj = new JSONObject(ret);
			if("1".equals(retObj.getString("success"))){
					// The verification code is passed in the same argument the failure branches
					// use for error text, so callers read it from one place.
					result = new Result<Object>(true,retObj.getJSONObject("message").getString("verifyCode"));
			}else{
				result = new Result<Object>(false,retObj.getString("message"));
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Object>(false,"请求异常");
		} 
		return result;
	}
}
