/*
 * Fetches the agencies open to the logged-in account and turns the server's JSON reply into Agency
 * objects, each carrying its own list of FeeService entries. onHttpRequest posts the account id to
 * the account's web server and checks the reply's success flag. It then walks the "agencys" array
 * under "message" and, inside each agency, its "feeService" array. Every outcome, network and
 * parse failures included, comes back as a Result instead of an exception, so callers only inspect
 * the Result's flag and message.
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
 * 获取机构列表
 * 
 */
public class GetAgencysTask extends MAbstractTask<List<Agency>> {

    public GetAgencysTask(Context context) {
        super(context);
    }

    @SuppressWarnings("static-access")
    @Override
    protected Result<List<Agency>> onHttpRequest(Object... params) {
        // params[0] must be a non-null LoginedUser; this cast and the getAccountId call below run
        // outside the try block, so a wrong type or a null escapes as an exception rather than a
        // failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        Result<List<Agency>> result = null;
        try {
            // The account id is sent twice, once as a form field and once as the third argument of
            // requestURLPost.
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/getAgencys.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);

                // Only the exact text "1" counts as success. On success "message" must be an
                // object holding the "agencys" array, while on failure the same key is read as a
                // plain string and handed back as the error text.
                if ("1".equals(retObj.getString("success"))) {
                    List<Agency> agencyList = new ArrayList<Agency>();
                    JSONArray objArr = retObj.getJSONObject("message").getJSONArray("agencys");
                    // Example: an "agencys" array of two objects, each with an empty "feeService"
                    // array, yields two Agency objects with empty FeeService lists. An empty
                    // "agencys" array still gives a successful Result with an empty list.
                    for (int i = 0; i < objArr.length(); i++) {
                        JSONObject obj = objArr.getJSONObject(i);
                        Agency qaAgency = new Agency();
                        qaAgency.setId(JsonUtils.getString(obj, "id"));
                        qaAgency.setName(JsonUtils.getString(obj, "name"));
                        qaAgency.setPublicCode(JsonUtils.getString(obj, "pubilcCode"));
                        qaAgency.setOpenTime(JsonUtils.getString(obj, "openTime"));
                        qaAgency.setPhone(JsonUtils.getString(obj, "phone"));
                        qaAgency.setPictureUrl(JsonUtils.getString(obj, "picUrl"));
                        qaAgency.setDescription(JsonUtils.getString(obj, "description"));
                        qaAgency.setLevelStar(JsonUtils.getInt(obj, "levelStar"));
                        qaAgency.setState(JsonUtils.getInt(obj, "state"));
                        qaAgency.setScale(JsonUtils.getString(obj, "scale"));
                        qaAgency.setCreationTime(JsonUtils.getString(obj, "creationTime"));
                        qaAgency.setModifyTime(JsonUtils.getString(obj, "modifyTime"));
                        qaAgency.setRemark(JsonUtils.getString(obj, "remark"));
                        qaAgency.setTeacherNum(JsonUtils.getInt(obj, "teacherNum"));
                        qaAgency.setAnswerNum(JsonUtils.getInt(obj, "answerNum"));

                        // "feeService" is read with getJSONArray, so one agency lacking that key
                        // throws JSONException and fails the whole call instead of skipping that
                        // agency.
                        JSONArray objServiceArr = obj.getJSONArray("feeService");
                        List<FeeService> feeServiceList = new ArrayList<FeeService>();
                        for (int j = 0; j < objServiceArr.length(); j++) {
                            JSONObject objService = objServiceArr.getJSONObject(j);
                            FeeService feeService = new FeeService();
                            // These fee service fields use JSONObject.getString and getInt
                            // directly, so a missing key or a non-numeric price or count throws
                            // and ends in the catch below.
                            feeService.setId(objService.getString("id"));
                            feeService.setName(objService.getString("name"));
                            feeService.setPrice(objService.getInt("price"));
                            feeService.setDescription(objService.getString("description"));
                            feeService.setCreationTime(objService.getString("creationTime"));
                            feeService.setQaNumber(objService.getInt("qaNumber"));
                            feeService.setRestQaNum(objService.getInt("restQaNum"));
                            feeService.setQaMonth(objService.getInt("qaMonth"));
                            feeServiceList.add(feeService);
                        }
                        qaAgency.setFeeServiceList(feeServiceList);
                        agencyList.add(qaAgency);
                    }
                    result = new Result<List<Agency>>(true, null, agencyList);
                } else {
                    result = new Result<List<Agency>>(false, retObj.getString("message"));
                }
            } else {
                result = new Result<List<Agency>>(false, "请求错误");
            }
        } catch (Exception e) {
            // Errors from the HTTP call, JSON parsing or a missing key are logged and collapsed
            // into one generic failure message, so the caller cannot tell them apart.
            LogUtils.error(e);
            result = new Result<List<Agency>>(false, "请求异常");
        }

        return result;
    }
}
