/*
 * Resets an account's login password on the web server, using a phone number, a verification code
 * and the new password. onHttpRequest posts these three fields to retrievePassword.htm under the
 * logged-in user's configured server URL. It turns the JSON reply into a Result of a success flag
 * and message.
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

public class FindLoginPswTask extends MAbstractTask<String> {

	public FindLoginPswTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		// The arguments are positional: user, phone, code, new password. Bad casts or a shorter
		// array throw here, before the try, so they are not turned into a failed Result.
		LoginedUser loginedUser = (LoginedUser) params[0];
		String phone = (String) params[1];
		String verifyCode = (String) params[2];
		String auth = (String) params[3]; // 登录密码
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phone", phone);
		paramsMap.put("verifyCode", verifyCode);
		paramsMap.put("auth", auth);
		try {
			String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/retrievePassword.htm", paramsMap, null);
			// An empty or null reply is reported as a plain failure without trying to parse it.
			if (StringUtils.isEmpty(retStr)) {
				Result<String> result = new Result<String>(false, "请求错误");
				return result;
			}
			LogUtils.debug(retStr);
			JSONObject retObj = new JSONObject(retStr);
			// Success holds only when the reply's success field is the string "1". The server's
			// message is passed through in both cases.
			Result<String> result = new Result<String>("1".equals(retObj.getString("success")), retObj.getString("message"));
			return result;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		// Reached only when the request or JSON parsing threw, for example when the reply lacks a
		// success or message key.
		Result<String> result = new Result<String>(false, "请求异常");
		return result;
	}

}
