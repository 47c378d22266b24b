/*
 * Signs the logged-in account up for one service of an agency and, on success, refreshes the
 * locally kept list of ordered agencies from the server's reply. onHttpRequest posts the account,
 * agency and service ids. It then stores the returned "orderAgencys" array as JSON text through
 * ApplicationConfigHelper and reads it back to update BaseActivity's list. The Result carries no
 * data, only a flag and a message.
 */
package com.selmelia.wpchat.android.asynctask.agency;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机构报名
 * 
 */
public class OrderAgencyServiceTask extends MAbstractTask<Object> {

    public OrderAgencyServiceTask(Context context) {
        super(context);
    }

    @SuppressWarnings("static-access")
    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // Parameters must come in the order LoginedUser, agency id, service id. These casts run
        // outside the try, so a short or mistyped argument array throws instead of returning a
        // failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String agencyId = (String) params[1];
        String serviceId = (String) params[2];
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("agencyId", agencyId);
        paramsMap.put("serviceId", serviceId);

        Result<Object> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/orderAgencyService.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);

                if ("1".equals(retObj.getString("success"))) {
                    JSONArray objArr = retObj.getJSONObject("message").getJSONArray("orderAgencys");
                    // The list is saved first and then read back through the helper's getter, so
                    // BaseActivity receives it in the form the getter produces, not the raw
                    // JSONArray.
                    ApplicationConfigHelper.setLastLoginedUserOrderAgencyList(context, objArr.toString());
                    BaseActivity.setOrderAgencyList(ApplicationConfigHelper.getLastLoginedUserOrderAgencyList(context));
                    // 报名成功
                    result = new Result<Object>(true, null);
                } else {
                    result = new Result<Object>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<Object>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }
}
