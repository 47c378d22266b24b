/*
 * Fetches the upgrade-check URL, parses the JSON reply into a VersionConfig and returns it in a
 * Result. A reply counts as success only when its "success" field reads as the string "1"; the
 * "message" field then holds the version object, and otherwise holds the error text.
 */
package com.selmelia.wpchat.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.common.VersionConfig;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 检测更新异步处理类
 * 
 */
public class CheckUpdateTask extends MAbstractTask<VersionConfig> {

    public CheckUpdateTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<VersionConfig> onHttpRequest(Object... params) {
        Result<VersionConfig> result = null;
        try {
            String retStr = HttpUtils.requestURL(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
            // An empty reply is a failure and is not parsed.
            if (StringUtils.isEmpty(retStr)) {
                result = new Result<VersionConfig>(false, "请求错误");
            } else {
                LogUtils.debug(retStr);
                JSONObject retObj = new JSONObject(retStr);

                if ("1".equals(JsonUtils.getString(retObj, "success"))) {
                    JSONObject messageObj = retObj.getJSONObject("message");

                    VersionConfig versionConfig = new VersionConfig();
                    versionConfig.setVersionCode(JsonUtils.getInt(messageObj, "versionCode"));
                    versionConfig.setAddressVersion(JsonUtils.getInt(messageObj, "addressVersion"));
                    // Only a needForceUpdate of exactly 1 forces the update; any other integer
                    // means false.
                    versionConfig.setNeedForceUpdate(JsonUtils.getInt(messageObj, "needForceUpdate") == 1 ? true : false);
                    versionConfig.setUpdateText(JsonUtils.getString(messageObj, "updateText"));
                    versionConfig.setApkUrl(JsonUtils.getString(messageObj, "apkUrl"));
                    versionConfig.setDataConfigUrl(JsonUtils.getString(messageObj, "dataConfigUrl"));
                    versionConfig.setSuccess(true);

                    result = new Result<VersionConfig>(true, null, versionConfig);
                } else {
                    // If the failure reply lacks a string "message", getString throws and the
                    // catch below returns the generic exception result instead.
                    result = new Result<VersionConfig>(false, retObj.getString("message"));
                }
            }
        } catch (Exception e) {
            // Any request or parse exception becomes a failure Result, so this method never
            // returns null, unlike the offline path in MAbstractTask.
            LogUtils.error(e);
            result = new Result<VersionConfig>(false, "请求异常");
        }

        return result;
    }
}
