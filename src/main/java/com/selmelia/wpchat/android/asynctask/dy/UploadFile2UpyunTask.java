/*
 * Uploads one or more local files to Upyun via UpyunUtils and returns a public URL. The URL is
 * built by prefixing a fixed host to the path the upload returns. Failure is reported as an
 * unsuccessful Result rather than an exception.
 */
package com.selmelia.wpchat.android.asynctask.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.android.util.UpyunUtils;

import java.util.LinkedHashMap;

public class UploadFile2UpyunTask extends MAbstractTask<String> {

    public UploadFile2UpyunTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {
        Result<String> result;
        // Maps each local file path to its remote save path. The cast is unchecked, and
        // LinkedHashMap iterates in insertion order.
        LinkedHashMap<String, String> localFilePath2SavePathMap = (LinkedHashMap<String, String>) params[0];
        String resultUrl = null;
        try {
            if (localFilePath2SavePathMap != null) {
                for (String localFilePath : localFilePath2SavePathMap.keySet()) {
                    // Every file is uploaded, but resultUrl is overwritten each time, so only the
                    // last entry's returned path reaches the result.
                    resultUrl = UpyunUtils.uploadFile(localFilePath, localFilePath2SavePathMap.get(localFilePath));
                }
            }
            // A null or empty map leaves resultUrl null, and an empty return from the last upload
            // also counts as failure.
            if (Validators.isEmpty(resultUrl)) {
                result = new Result<String>(false, "请求错误");
            }
            else {
                // On success the full URL is passed as the second constructor argument, the same
                // slot the failure branches use for their message text.
                result = new Result<String>(true, "http://files.example" + resultUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new Result<String>(false, "请求异常");
        }
        return result;
    }
}
