/*
 * Updates the logged-in user's profile picture. It uploads the locally stored large and small
 * profile images to the Upyun storage service under a path built from the account id. It then
 * posts the resulting base photo URL to modifyHeadIcon.htm and maps the JSON reply to a Result.
 */
package com.selmelia.wpchat.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.UpyunUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UploadHead2UpyTask extends MAbstractTask<String> {

	public UploadHead2UpyTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);

	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		String accountId = loginedUser.getAccountId();
		try {
			// Both files share this base path, e.g. account 42 gives /upload/profile/42.jpg and
			// /upload/profile/42_small.jpg.
			String uploadFilePath = "/upload/profile/" + accountId;
			// The large upload's return value is not checked; only a thrown exception stops the
			// task here.
			UpyunUtils.uploadFile(ImageUtils.getProfilePathBig(accountId), uploadFilePath + ".jpg");
			String photoUrl = UpyunUtils.uploadFile(ImageUtils.getProfilePathSmall(accountId), uploadFilePath + "_small.jpg");
			// The small image's returned path is what decides whether the server is told about the
			// new photo.
			if (!Validators.isEmpty(photoUrl)) {
				// Strip the trailing "_small.jpg" (10 chars) to get the base photo URL
				String photoUrlStr = ("http://images.example" + photoUrl).substring(0,
						("http://images.example" + photoUrl).length() - 10);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("accountId", accountId);
				paramsMap.put("photoUrl", photoUrlStr);
				String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/modifyHeadIcon.htm",
						paramsMap, accountId);
				// An empty or null reply becomes a plain failure rather than a JSON parse error.
				if (StringUtils.isEmpty(retStr)) {
					Result<String> result = new Result<String>(false, "请求错误");
					return result;
				}
				LogUtils.debug(retStr);
				JSONObject retObj = new JSONObject(retStr);
				Result<String> result = new Result<String>("1".equals(retObj.getString("success")), retObj.getString("message"));
				return result;
			} else {
				// An empty upload path skips the server call entirely.
				Result<String> result = new Result<String>(false, "请求错误");
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception from either upload, the request, or JSON parsing.
		Result<String> result = new Result<String>(false, "请求异常");
		return result;
	}

}
