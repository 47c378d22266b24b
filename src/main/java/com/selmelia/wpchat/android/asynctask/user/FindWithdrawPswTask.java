/*
 * Resets an account's second (withdrawal) password on the web server, proven by a phone number and
 * a verification code. onHttpRequest posts accountId, the new password, phone and code to
 * retrieveDrawPassword.htm. It maps the JSON reply to a Result whose flag and message come from
 * the server.
 */
package com.selmelia.wpchat.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class FindWithdrawPswTask extends MAbstractTask<String> {

	public FindWithdrawPswTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		// The arguments are positional: user, phone, code, new withdrawal password. They are read
		// outside the try, so a wrong type or a short array throws instead of returning a failure.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String phone = (String) params[1];
		String verifyCode = (String) params[2];
		String auth = (String) params[3]; // 2次提款密码
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("auth", auth);
		paramsMap.put("phone", phone);
		paramsMap.put("verifyCode", verifyCode);
		try {
			// The account id also goes in as the third argument, which the login-password reset
			// leaves null.
			String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/retrieveDrawPassword.htm", paramsMap,
					loginedUser.getAccountId());
			if (StringUtils.isEmpty(retStr)) {
				Result<String> result = new Result<String>(false, "请求错误");
				return result;
			}
			LogUtils.debug(retStr);
			JSONObject retObj = new JSONObject(retStr);
			// Only a success value of exactly "1" counts as success, e.g. "true" or 1 would not.
			Result<String> result = new Result<String>("1".equals(retObj.getString("success")), retObj.getString("message"));
			return result;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		// Fallback for any exception from the request or from reading the JSON fields.
		Result<String> result = new Result<String>(false, "请求异常");
		return result;
	}
}
