/*
 * Fetches the agencies recommended to the logged-in account and maps the reply into Agency objects
 * with their FeeService lists. A single POST carries the account id, and the JSON reply is read
 * from the "recommendAgencys" array under "message". Each agency's fields and its nested fee
 * services are copied one by one into new objects. Failures never throw out of the try block; they
 * become a Result with success false and a short message, so the caller decides what to show.
 */
package com.selmelia.wpchat.android.asynctask.agency;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.entity.dy.FeeService;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取推荐机构
 * 
 */
public class GetRecommendAgencysTask extends MAbstractTask<List<Agency>> {

    public GetRecommendAgencysTask(Context context) {
        super(context);
    }

    @Override
    protected Result<List<Agency>> onHttpRequest(Object... params) {
        // The only parameter used is params[0], which must be a LoginedUser. A null or wrong type
        // fails before the try block and is not turned into a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        Result<List<Agency>> result = null;
        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/getRecommendAgencys.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);

                // The reply's "success" value must equal the string "1". Otherwise "message" is
                // taken as the error text. On success, "message" is expected to be an object, not
                // text.
                if ("1".equals(retObj.getString("success"))) {
                    List<Agency> orderAgencyList = new ArrayList<Agency>();
                    // Example: {"success":"1","message":{"recommendAgencys":[]}} gives a
                    // successful Result holding an empty list. A reply whose "message" has no
                    // "recommendAgencys" key throws and lands in the catch.
                    JSONArray objArr = retObj.getJSONObject("message").getJSONArray("recommendAgencys");
                    for (int i = 0; i < objArr.length(); i++) {
                        JSONObject obj = objArr.getJSONObject(i);
                        Agency agency = new Agency();
                        agency.setId(JsonUtils.getString(obj, "id"));
                        agency.setName(JsonUtils.getString(obj, "name"));
                        agency.setPublicCode(JsonUtils.getString(obj, "pubilcCode"));
                        agency.setOpenTime(JsonUtils.getString(obj, "openTime"));
                        agency.setPhone(JsonUtils.getString(obj, "phone"));
                        agency.setPictureUrl(JsonUtils.getString(obj, "picUrl"));
                        agency.setDescription(JsonUtils.getString(obj, "description"));
                        agency.setLevelStar(JsonUtils.getInt(obj, "levelStar"));
                        agency.setState(JsonUtils.getInt(obj, "state"));
                        agency.setScale(JsonUtils.getString(obj, "scale"));
                        agency.setCreationTime(JsonUtils.getString(obj, "creationTime"));
                        agency.setModifyTime(JsonUtils.getString(obj, "modifyTime"));
                        agency.setRemark(JsonUtils.getString(obj, "remark"));
                        agency.setTeacherNum(JsonUtils.getInt(obj, "teacherNum"));
                        agency.setAnswerNum(JsonUtils.getInt(obj, "answerNum"));

                        // getJSONArray throws when an agency has no "feeService" key, which fails
                        // the entire request rather than producing an agency with no services.
                        JSONArray objServiceArr = obj.getJSONArray("feeService");
                        List<FeeService> feeServiceList = new ArrayList<FeeService>();
                        for (int j = 0; j < objServiceArr.length(); j++) {
                            JSONObject objService = objServiceArr.getJSONObject(j);
                            FeeService feeService = new FeeService();
                            // All eight fee service fields here go through JsonUtils, the same
                            // helper used for the agency fields above.
                            feeService.setId(JsonUtils.getString(objService, "id"));
                            feeService.setName(JsonUtils.getString(objService, "name"));
                            feeService.setPrice(JsonUtils.getInt(objService, "price"));
                            feeService.setDescription(JsonUtils.getString(objService, "description"));
                            feeService.setCreationTime(JsonUtils.getString(objService, "creationTime"));
                            feeService.setQaNumber(JsonUtils.getInt(objService, "qaNumber"));
                            feeService.setRestQaNum(JsonUtils.getInt(objService, "restQaNum"));
                            feeService.setQaMonth(JsonUtils.getInt(objService, "qaMonth"));
                            feeServiceList.add(feeService);
                        }
                        agency.setFeeServiceList(feeServiceList);
                        orderAgencyList.add(agency);
                    }
                    result = new Result<List<Agency>>(true, null, orderAgencyList);
                } else {
                    result = new Result<List<Agency>>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<List<Agency>>(false, "请求错误");
            }
        } catch (Exception e) {
            // Network errors, malformed JSON and absent required keys all end here: they are
            // logged and reported with one generic message.
            LogUtils.error(e);
            result = new Result<List<Agency>>(false, "请求异常");
        }

        return result;
    }
}
