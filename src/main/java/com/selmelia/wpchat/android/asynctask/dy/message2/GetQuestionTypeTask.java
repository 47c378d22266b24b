/*
 * Downloads every question type for the logged-in account from the web server by HTTP POST and
 * saves them to the local QuestionTypeDao. The caller gets only a success flag; the types
 * themselves must be read back from the database.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.db.QuestionTypeDao;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.QuestionType;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionTypeTask extends MAbstractTask<String> {

    public GetQuestionTypeTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {
        // params[0] must be a LoginedUser. It is cast outside the try block, so a wrong argument
        // throws instead of producing a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        Result<String> result = null;
        try {
            // The account id is sent both as a form field and as the third argument of
            // requestURLPost. The URL is built from the server address in the user's website
            // config.
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/getAllQaQuesionType.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                // The reply counts as successful only when its "success" value reads as the string
                // "1". Any other value takes the server's "message" text as the error.
                if ("1".equals(retObj.getString("success"))) {
                    List<QuestionType> questionTypeList = new ArrayList<QuestionType>();
                    JSONArray retArr = retObj.getJSONArray("qaQuestionTypeArray");
                    for (int i = 0; i < retArr.length(); i++) {
                        JSONObject obj = retArr.getJSONObject(i);
                        QuestionType questionType = new QuestionType();
                        // The id is required and throws JSONException if absent, while name and
                        // levelCode are read through JsonUtils.
                        questionType.setId(obj.getString("id"));
                        questionType.setName(JsonUtils.getString(obj, "name"));
                        questionType.setLevelCode(JsonUtils.getString(obj, "levelCode"));
                        questionTypeList.add(questionType);
                    }
                    // Types are saved before the success result is built, so a storage failure
                    // ends in the generic error branch.
                    new QuestionTypeDao(context).addQuestionTypes(questionTypeList);
                    
                    result = new Result<String>(true, null, null);
                } else {
                    result = new Result<String>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<String>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<String>(false, "请求异常");
        }
        return result;
    }

}
