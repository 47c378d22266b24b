/*
 * Changes one field of the logged-in account on the web server. onHttpRequest maps the field name
 * to a request parameter and posts it with accountId and fieldName to modifyUser.htm. It then
 * reports success or failure from the reply's success flag.
 */
package com.selmelia.wpchat.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyAccountTask extends MAbstractTask<Object> {

	public ModifyAccountTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<Object> onHttpRequest(Object... objects) {
		// The arguments are positional: user, new value, field name.
		LoginedUser loginedUser = (LoginedUser) objects[0];
		String text = (String) objects[1];
		String fieldName = (String) objects[2];
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("fieldName", fieldName); // 修改的字段
        // The field name picks the key the new value is sent under, e.g. "realname" sends it as
        // realName. An unmatched name sends only accountId and fieldName, with no value.
        if ("password".equals(fieldName)) { // 密码
            paramsMap.put("auth", text); 
        } else if ("realname".equals(fieldName)) { // 真名
            paramsMap.put("realName", text); 
        } else if ("remark".equals(fieldName)) { // 备注
            paramsMap.put("remark", text); 
        } else if ("drawpassword".equals(fieldName) || "drawpassword".equals(fieldName)) { // 2次密码
            paramsMap.put("drawpassword", text); 
        }
		try {
			String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/modifyUser.htm", paramsMap,
					loginedUser.getAccountId());
			// The reply is parsed without an emptiness check, so an empty reply ends in the
			// exception path below.
			LogUtils.debug(retStr);
			JSONObject retObj = new JSONObject(retStr);
			// The message follows the success flag from the server's answer.
			boolean success = "1".equals(retObj.getString("success"));
			// The server's own message is not used; one of two fixed texts is chosen instead.
			Result<Object> result = new Result<Object>(success, success ? "修改成功" : "修改失败");
			return result;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		// Returned only after an exception during the request or parsing.
		Result<Object> result = new Result<Object>(false, "请求异常");
		return result;
	}

}
