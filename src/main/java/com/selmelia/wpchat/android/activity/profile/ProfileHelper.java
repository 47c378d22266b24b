/*
 * Uploads the account's cropped avatar files and records the resulting head icon. uploadHead sends
 * the big and small profile files plus accountId as a multipart request to the web server's
 * uploadHeadIcon.htm endpoint, with a progress dialog shown until a reply or failure. A reply
 * whose "success" is "1" leads to updateLoginedUserHead, which clears cached bitmaps and stores
 * the new icon. It then broadcasts "notice.to.update.head" so ProfileActivity redraws the
 * portrait. Every other outcome dismisses the dialog and shows a failure toast.
 */
package com.selmelia.wpchat.android.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.BaseFragmentActivity;
import com.selmelia.wpchat.android.activity.frame.fragment.BaseFragment;
import com.selmelia.wpchat.android.asynctask.user.UploadHead2UpyTask;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.db.AccountDaoAdapter;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.BitmapUtils;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.ImageUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ProgressDialogUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public abstract class ProfileHelper {

    /**
     * Entry point used by ProfileActivity once the small profile file has been written; it
     * delegates to uploadHead2Server.
     */
    public static void uploadHead(Context context, LoginedUser loginedUser) {
        uploadHead2Server(context, loginedUser);
    }

    private static void uploadHead2Upy(final Context context, final LoginedUser loginedUser) {
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(context, "正在玩命上传中，请耐心等候...");

        UploadHead2UpyTask uploadHead2UpyTask = new UploadHead2UpyTask(context, false);
        uploadHead2UpyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                progressDialog.dismiss();
                ToastUtils.displayTextShort(context, "头像已上传");

                updateLoginedUserHead(context, loginedUser, result.getMessage());

                context.sendBroadcast(new Intent("notice.to.update.head"));
            }
        });
        uploadHead2UpyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
            @Override
            public void failCallback(Result<String> result) {
                progressDialog.dismiss();
                ToastUtils.displayTextShort(context, "头像上传失败");
            }
        });

        uploadHead2UpyTask.execute(loginedUser);
    }

    /**
     * The URL is the user's configured web server plus "/api/uploadHeadIcon.htm". The files are
     * read from the ImageUtils profile paths for this account: big as fileItem1, small as
     * fileItem2.
     */
    private static void uploadHead2Server(final Context context, final LoginedUser loginedUser) {
        String accountId = loginedUser.getAccountId();
        String url = loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/uploadHeadIcon.htm";

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", accountId);

        HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem1", new File(ImageUtils.getProfilePathBig(accountId)));
        fileMap.put("fileItem2", new File(ImageUtils.getProfilePathSmall(accountId)));

        // Dismissed in both onSuccess and onFailure, so the dialog closes whatever the outcome.
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(context, "正在玩命上传中，请耐心等候...");

        HttpUtils.uploadFile(url, paramMap, accountId, fileMap, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr) {
                LogUtils.debug(retStr);

                progressDialog.dismiss();

                try {
                    // An empty reply is treated like a rejected upload, with the same toast asking
                    // the user to check the network.
                    if (StringUtils.isEmpty(retStr)) {
                        ToastUtils.displayTextShort(context, "头像上传失败，请检查网络是否稳定");
                    } else {
                        JSONObject retObj = new JSONObject(retStr);
                        // success is compared as the string "1". A missing key throws into the
                        // catch, which logs and shows a failure toast.
                        if ("1".equals(retObj.getString("success"))) {
                            ToastUtils.displayTextShort(context, "头像已上传");

                            // The reply's "message" is handed on as the server URL of the new head
                            // icon.
                            updateLoginedUserHead(context, loginedUser, retObj.getString("message"));

                            context.sendBroadcast(new Intent("notice.to.update.head"));
                        } else {
                            ToastUtils.displayTextShort(context, "头像上传失败，请检查网络是否稳定");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                    ToastUtils.displayTextShort(context, "头像上传失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();

                ToastUtils.displayTextShort(context, "头像上传失败");
            }
        });
    }

    /**
     * Clears cached bitmaps under four keys so that no view shows the old picture. Two are the
     * server URL and its big form, found by replacing "_small.jpg" with ".jpg" (".../7_small.jpg"
     * becomes ".../7.jpg"); the null check guards this replace. The other two are both local
     * profile paths. Then the user and the local account row are updated.
     */
    private static void updateLoginedUserHead(Context context, LoginedUser loginedUser, String headIconUrl) {
        BitmapUtils.clearByKey(context, headIconUrl, null);
        BitmapUtils.clearByKey(context, headIconUrl == null ? null : headIconUrl.replace("_small.jpg", ".jpg"), null);
        BitmapUtils.clearByKey(context, ImageUtils.getProfilePathBig(loginedUser.getAccountId()), null);
        BitmapUtils.clearByKey(context, ImageUtils.getProfilePathSmall(loginedUser.getAccountId()), null);

        // The in-memory head icon points at the local small file, while the account table below
        // stores the server URL.
        loginedUser.setHeadIcon(ImageUtils.getProfilePathSmall(loginedUser.getAccountId()));
        // 单位id为空时getLoginedUser()每次重新读取，须保存
        ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);

        // BaseFragment, BaseActivity and BaseFragmentActivity each get the updated user, so
        // screens built on any of them see the new icon.
        BaseFragment.setLoginedUser(loginedUser);
        BaseActivity.setLoginedUser(loginedUser);
        BaseFragmentActivity.setLoginedUser(loginedUser);

        // Stores the server URL as the account's photo URL in the local account table.
        new AccountDaoAdapter(context).updatePhotoUrlByAccountId(loginedUser.getAccountId(), headIconUrl);
    }
}
