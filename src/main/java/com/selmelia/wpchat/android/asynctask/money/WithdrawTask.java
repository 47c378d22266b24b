/*
 * Submits a withdrawal request for the logged-in account and returns the server's success flag
 * with its message text. The draw password goes through SecurityUtils.encodeByMD5 before it enters
 * the form, so the plain value is never put in the map. Bank details are added only for draw type
 * 1.
 */
package com.selmelia.wpchat.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 发起提现
 * 
 */
public class WithdrawTask extends MAbstractTask<String> {

	public WithdrawTask(Context context) {
		super(context);
	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		// Expected params are [0] LoginedUser, [1] pay account, [2] amount as text, [3] Integer
		// draw type and [4] plain draw password. For type 1 they also include [5] account name and
		// [6] bank name.
		LoginedUser loginedUser = (LoginedUser)params[0];
		String payAccount = (String) params[1];
		String amount = (String) params[2];
		int drawType = (Integer) params[3];
		String drawPassword = (String)params[4];
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("payAccount", payAccount);
		paramsMap.put("amount", amount);
		paramsMap.put("drawType", String.valueOf(drawType));
		paramsMap.put("drawPassword", SecurityUtils.encodeByMD5(drawPassword));
		// Other draw types send neither field, and params[5] and params[6] are read only here.
		if(1 ==drawType){
			paramsMap.put("accountName", (String)params[5]);
			paramsMap.put("bankName", (String)params[6]);
		}

		String retStr;
		Result<String> result;
		try {
			retStr = HttpUtils.requestURLPost(
					loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/submitQaDraw.htm", paramsMap, loginedUser.getAccountId());
			LogUtils.debug(retStr);
			// StringUtils.isEmpty is true for both null and "", so either reply gives 请求错误.
			if(StringUtils.isEmpty(retStr)){
				result = new Result<String>(false,"请求错误");
				
			}else{
				JSONObject retObj = new JSONObject(retStr);
				// Both outcomes carry the server's message text. The Result succeeds only when
				// success equals "1".
				result = new Result<String>("1".equals(retObj.getString("success")),retObj.getString("message"));
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<String>(false,"请求异常");
		}
		return result;
	}
}
