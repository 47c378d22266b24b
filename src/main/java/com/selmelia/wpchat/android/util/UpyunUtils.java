/*
 * Uploads a local file to UpYun: makes a form policy for savePath with the configured expiration,
 * signs it, and returns the URL that Uploader.upload gives back, or null if an UpYunException is
 * thrown.
 */
package com.selmelia.wpchat.android.util;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;
import com.selmelia.wpchat.android.common.Constants;

public abstract class UpyunUtils {
    
    /**
     * 又拍云上传文件
     * @param localFilePath
     * @param savePath
     * @return
     */
    public static String uploadFile(String localFilePath, String savePath) {
        String photoUrl = null;
        try {
            String policy = UpYunUtils.makePolicy(savePath, Constants.UPYUN_EXPIRATION, "wpchat");
            // The signature covers the policy text joined to the form key with "&"; the same
            // bucket name is used in the policy and in the upload call.
            String signature = UpYunUtils.signature(policy + "&YOUR_UPYUN_FORM_API_KEY");
            photoUrl = Uploader.upload(policy, signature, "wpchat", localFilePath);
            LogUtils.debug("--------------上传又拍云图片地址：" + photoUrl);
        } catch (UpYunException e) {
            e.printStackTrace();
        }
        // Still null when the upload threw, so callers must check it before use.
        return photoUrl;
    }
}
