/*
 * Fetches one Q&A session by id from the server and returns it as MsgListDy rows without writing
 * anything locally. The account id and session id are posted, and each "qaSession" entry that has
 * a sessionId becomes a row whose toId is the counterpart. Any error inside the request becomes a
 * false Result.
 */
package com.selmelia.wpchat.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.android.entity.dy.Question;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadSessionByIdTask extends MAbstractTask<List<MsgListDy>> {

    public LoadSessionByIdTask(Context context) {
        super(context);
    }

    @Override
    protected Result<List<MsgListDy>> onHttpRequest(Object... args) {
        // args[0] is the LoginedUser and args[1] the session id String. These casts run outside
        // the try, so wrong arguments throw to the caller.
        LoginedUser loginedUser = (LoginedUser) args[0];
        String sessionId = (String) args[1];

        Result<List<MsgListDy>> result;
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("sessionId", sessionId);
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                            + "/api/loadSessionById.htm", paramsMap, loginedUser.getAccountId()
            );

            LogUtils.debug(retStr);

            // A null or empty body gives "请求错误".
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                if ("1".equals(retObj.getString("success"))) {
                    List<MsgListDy> msgListDyList = new ArrayList<MsgListDy>();

                    // "qaSession" is read as an array. If it is missing or malformed, the
                    // exception falls to the single catch below and is reported as "请求异常".
                    JSONArray objArr = retObj.getJSONArray("qaSession");
                    for (int i = 0; i < objArr.length(); i++) {
                        JSONObject obj = objArr.getJSONObject(i);
                        MsgListDy msgListDy = new MsgListDy();
                        // Rows built here carry no account id or toType, and modifyTime is parsed
                        // with string2Date rather than the string2DateTime used when sessions are
                        // stored locally.
                        if (obj.has("sessionId")) {
                            msgListDy.setSeesionId(JsonUtils.getString(obj, "sessionId"));
                            String fromAccountId = JsonUtils.getString(obj, "fromAccountId");
                            String toId = JsonUtils.getString(obj, "toAccountId");
                            // Same counterpart rule as in the stored sessions: for user A,
                            // sessions A→B and B→A both get toId B.
                            if (fromAccountId.equals(loginedUser.getAccountId())) {
                                msgListDy.setToId(toId);
                            } else {
                                msgListDy.setToId(fromAccountId);
                            }

                            msgListDy.setFromAccountId(fromAccountId);
                            msgListDy.setModifyTime(DateUtils.string2Date(JsonUtils.getString(obj, "startTime")));
                            msgListDy.setTitle(JsonUtils.getString(obj, "content"));
                            msgListDy.setState(JsonUtils.getInt(obj, "isEnd"));

                            if (!msgListDyList.contains(msgListDy)) {
                                msgListDyList.add(msgListDy);
                            }
                        }

                        Question question = new Question();

                    }
                    // An empty list, for example when no entry had a sessionId, still counts as
                    // success.
                    result = new Result<List<MsgListDy>>(true, null, msgListDyList);
                } else {
                    result = new Result<List<MsgListDy>>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<List<MsgListDy>>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<List<MsgListDy>>(false, "请求异常");
        }

        return result;
    }
}
