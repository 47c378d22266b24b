/*
 * Refreshes the logged-in user's score and balance from the server and writes each value into the
 * local account cache through AccountModel. Both methods take the LoginedUser as params[0] and
 * post its account id. An empty reply counts as a request error, and "success" must read "1". The
 * value is then read from a nested object under "message".
 */
package com.selmelia.wpchat.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public abstract class MoneyModel {
    public static Result<Object> getScore(Context context, Object... params) {
        // The cast sits outside the try, so a missing or wrongly typed params[0] throws to the
        // caller instead of producing a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/getPersonalScore.htm", paramsMap, loginedUser.getAccountId());
            if (StringUtils.isEmpty(retStr)) {
                return new Result<Object>(false, "请求错误");
            }
            LogUtils.debug(retStr);
            JSONObject retObj = new JSONObject(retStr);
            if (!"1".equals(retObj.getString("success"))) {
                return new Result<Object>(false, retObj.getString("message"));
            }

            // Here "message" is an object, not text; the getString call on it below returns that
            // object's JSON text as the success message.
            JSONObject scoreObj = retObj.getJSONObject("message").getJSONObject("userScore");
            // The id key is lower-case "accountid" here but "accountId" in getMoney. If the id
            // read is empty, AccountModel skips the write.
            String accountId = JsonUtils.getString(scoreObj, "accountid");
            // A reply without "score" stores 0 rather than leaving the cached value untouched.
            long score = 0;
            if (scoreObj.has("score")) {
                score = scoreObj.getLong("score");
            }

            AccountModel.instance(context).updateScoreByAccountId(accountId, score);
            return new Result<Object>(true, retObj.getString("message"));
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }

    public static Result<Object> getMoney(Context context, Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/getPersonalBalance.htm", paramsMap, loginedUser.getAccountId());
            if (StringUtils.isEmpty(retStr)) {
                return new Result<Object>(false, "请求错误");
            }
            LogUtils.debug(retStr);
            JSONObject retObj = new JSONObject(retStr);
            if (!"1".equals(retObj.getString("success"))) {
                return new Result<Object>(false, retObj.getString("message"));
            }

            JSONObject balanceObj = retObj.getJSONObject("message").getJSONObject("userBalance");
            String accountId = JsonUtils.getString(balanceObj, "accountId");
            long balance = 0;
            // Likewise, a missing "balance" stores 0.
            if (balanceObj.has("balance")) {
                balance = balanceObj.getLong("balance");
            }

            AccountModel.instance(context).updateBalanceByAccountId(accountId, balance);
            return new Result<Object>(true, retObj.getString("message"));
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }
}
