/*
 * Wraps three account endpoints of the web server: a batch lookup by account ids, a free-text user
 * search and a single-field profile update. Each method builds a form map that carries the
 * caller's account id and posts it to the server URL taken from the logged-in user's website
 * config. The JSON reply counts as success only when its "success" field reads "1"; otherwise the
 * server's message is returned in a failed Result. Exceptions raised inside the request-and-parse
 * block are caught and turned into a failed Result.
 */
package com.selmelia.wpchat.android.model.https;

import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class UserInfoHttpsModel {
    /**
     * Field names accepted by updateUserAccountInfo; each one selects which Account property is
     * sent to the server.
     */
    public static final String PASSWORD = "password";
    public static final String REALNAME = "realName";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    /**
     * Fetches profiles for the given ids in one POST. When no ids are given, no request is made
     * and a failed Result with a null message is returned. Duplicate ids are sent exactly as
     * passed.
     */
    public static Result<ArrayList<Account>> queryAccountsByAccountIds(LoginedUser loginedUser, String... accountIds) {
        if (Validators.isEmpty(accountIds)) {
            return new Result<ArrayList<Account>>(false, null);
        }

        StringBuilder ids = new StringBuilder();
        for (String accountId : accountIds) {
            ids.append(accountId).append(",");
        }
        // Removes the trailing comma left by the loop: ids "a" and "b" build "a,b," and become
        // "a,b". The emptiness check above guarantees at least one character, so the index is
        // never -1.
        String idsStr = ids.deleteCharAt(ids.length() - 1).toString();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("ids", idsStr);
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/queryAccountsByAccountIds.htm", paramsMap, loginedUser.getAccountId());

            JSONObject retObj = new JSONObject(retStr);

            // The flag is compared as a string; org.json's getString also turns a numeric 1 into
            // "1", so both forms pass.
            if (!"1".equals(retObj.getString("success"))) {
                return new Result<ArrayList<Account>>(false, retObj.getString("message"));
            }

            JSONArray userObjs = retObj.getJSONArray("user");
            ArrayList<Account> accountList = new ArrayList<Account>();
            JSONObject userObj;
            int n = userObjs.length();
            for (int i = 0; i < n; i++) {
                userObj = userObjs.getJSONObject(i);
                Account account = new Account();
                // Keys read with getString or getInt are required: one missing key throws, the
                // catch below runs, and the whole batch fails instead of skipping that user. The
                // later keys are read through JsonUtils instead.
                account.setAccountId(userObj.getString("accountId"));
                account.setUsername(userObj.getString("username"));
                account.setRealName(userObj.getString("realname"));
                account.setUserType(userObj.getInt("ownertype"));
                account.setPhone(userObj.getString("phone"));
                account.setEmail(userObj.getString("email"));
                account.setSchoolName(userObj.getString("unitname"));
                account.setUnitId(JsonUtils.getString(userObj, "unitid"));
                account.setPhotoUrl(JsonUtils.getString(userObj, "photourl"));
                account.setStarLevel(JsonUtils.getInt(userObj, "starlevel"));
                account.setRemark(JsonUtils.getString(userObj, "remark"));
                account.setCode(JsonUtils.getString(userObj, "accountCode"));

                accountList.add(account);
            }

            return new Result<ArrayList<Account>>(true, retObj.getString("message"), accountList);
        } catch (Exception e) {
            LogUtils.error(e);
            // Network or parse failures are logged and reported with a null message, whereas the
            // other two methods return fixed text.
            return new Result<ArrayList<Account>>(false, null);
        }
    }

    /**
     * Searches users by free-text input. fromPlatForm is added to the form only when it is
     * non-empty, so an empty value is not sent at all. The reply is parsed like
     * queryAccountsByAccountIds, but fewer fields are mapped and the code is read from "code"
     * instead of "accountCode".
     */
    public static Result<ArrayList<Account>> getUserAcountInfosByCondition(LoginedUser loginedUser, String conditionStr, String fromPlatForm) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("inputStr", conditionStr);
        if (!Validators.isEmpty(fromPlatForm)) {
            paramsMap.put("fromPlatForm", fromPlatForm);
        }
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/searchUserInfo.htm", paramsMap, loginedUser.getAccountId());
            Log.d("wpchat", retStr);
            JSONObject retObj = new JSONObject(retStr);

            if (!"1".equals(retObj.getString("success"))) {
                return new Result<ArrayList<Account>>(false, retObj.getString("message"));
            }

            JSONArray userObjs = retObj.getJSONArray("user");
            ArrayList<Account> accountList = new ArrayList<Account>();
            JSONObject userObj;
            int n = userObjs.length();
            for (int i = 0; i < n; i++) {
                userObj = userObjs.getJSONObject(i);
                Account account = new Account();
                account.setAccountId(userObj.getString("accountId"));
                account.setUsername(userObj.getString("username"));
                account.setRealName(userObj.getString("realname"));
                account.setUserType(userObj.getInt("ownertype"));
                account.setPhone(userObj.getString("phone"));
                account.setEmail(userObj.getString("email"));
                account.setSchoolName(userObj.getString("unitname"));
                account.setPhotoUrl(JsonUtils.getString(userObj, "photourl"));
                account.setCode(JsonUtils.getString(userObj, "code"));

                accountList.add(account);
            }

            return new Result<ArrayList<Account>>(true, retObj.getString("message"), accountList);
        } catch (Exception e) {
            // Any failure, including a missing required key, yields the same fixed message; the
            // exception itself is not logged.
            Log.e("wpchat", "请求个人信息getUserAccountInfo异常");
            return new Result<ArrayList<Account>>(false, "请求异常");
        }
    }

    /**
     * Sends one changed field, chosen by fieldName from the constants above. The password goes
     * under the form key "auth", not "password". Any other fieldName sends only accountId and
     * fieldName, with no value.
     */
    public static Result<Object> updateUserAccountInfo(LoginedUser loginedUser, Account account, String fieldName) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("fieldName", fieldName);
        if (PASSWORD.equals(fieldName)) {
            paramsMap.put("auth", account.getPassword());
        } else if (REALNAME.equals(fieldName)) {
            paramsMap.put("realName", account.getRealName());
        } else if (PHONE.equals(fieldName)) {
            paramsMap.put("phone", account.getPhone());
        } else if (EMAIL.equals(fieldName)) {
            paramsMap.put("email", account.getEmail());
        }
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/modifyUser.htm", paramsMap, loginedUser.getAccountId());
            Log.d("wpchat", retStr);
            JSONObject retObj = new JSONObject(retStr);

            if (!"1".equals(retObj.getString("success"))) {
                return new Result<Object>(false, retObj.getString("message"));
            }
            // On success the Result carries only the server's message and no value.
            return new Result<Object>(true, retObj.getString("message"));
        } catch (Exception e) {
            Log.e("wpchat", "修改个人信息updateUserAccountInfo异常");
            return new Result<Object>(false, "修改个人信息异常");
        }
    }
}
