/*
 * Logs a user into the server named by a WebsiteConfig and then spreads the returned account
 * across the app. login() posts the username, a timestamp and an auth value to the login endpoint,
 * while loginByToken() posts parameters supplied by the caller to the token endpoint. Both read a
 * users array, and when it does not hold exactly one entry they block the calling thread on a
 * latch while a choice dialog runs on the main thread, so calling them on the main thread in that
 * case would wait forever. On success both save preference keys, set the logged-in user on three
 * base classes, and store an Account and the order agency list. saveUsernameAndPassword and logout
 * are static helpers that need no instance.
 */
package com.selmelia.wpchat.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.wpchat.android.BaseActivity;
import com.selmelia.wpchat.android.BaseFragmentActivity;
import com.selmelia.wpchat.android.activity.frame.fragment.BaseFragment;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginUser;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.WebsiteConfig;
import com.selmelia.wpchat.android.enums.UserType;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.interfaces.Callback;
import com.selmelia.wpchat.android.model.user.AccountModel;
import com.selmelia.wpchat.android.model.user.LoginUserModel;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.ProgressDialogUtil;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.util.ThreadUtils;
import com.selmelia.wpchat.android.util.WpchatHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

    private final static String TAG = LoginModel.class.getName();

    /**
     * Must be an Activity: it builds the account-choice dialog and its isFinishing() decides
     * whether that dialog is shown at all.
     */
    private final Activity context;

    // 主线程的Handler：Main的升级线程也会创建LoginModel
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final WebsiteConfig websiteConfig;

    private final LoginUser loginUser;

    /**
     * When false, every failure path stays silent and only returns null or false.
     */
    private final boolean needAlert;

    public LoginModel(Activity activity, WebsiteConfig websiteConfig, LoginUser loginUser, boolean needAlert) {
        this.context = activity;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.needAlert = needAlert;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    /**
     * 获取权限加密信息
     */
    private String getEtohAuth() {
        // The digest covers the username, then the password, then the current date as eight
        // digits, so it changes each day and both sides must use the same calendar day for it to
        // match.
        return SecurityUtils.encodeByMD5(loginUser.getUsername() + loginUser.getPassword()
                + DateUtils.date2String(new Date(), "yyyyMMdd"));
    }

    /**
     * Returns the filled LoginedUser, or null when the request throws, the response is empty,
     * success is not "1", parsing fails or no account gets chosen.
     */
    public LoginedUser login() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", loginUser.getUsername());
        paramsMap.put("time", DateUtils.date2StringBySecond(new Date()));
        // In this edition the raw password goes out as auth together with an extra fromPlatForm
        // field; otherwise the daily digest from getEtohAuth is sent.
        if (ApplicationConfigHelper.isZjstEdition(context)) {
            paramsMap.put("fromPlatForm", "zj_");
            paramsMap.put("auth", loginUser.getPassword());
        } else {
            paramsMap.put("auth", getEtohAuth());
        }

        String retStr;
        try {
            retStr = HttpUtils.requestURLPost(websiteConfig.getWebServerUrl() + "/api/login.htm", paramsMap, null);
        } catch (Exception e) {
            Log.e(TAG, "连接登录服务器失败", e);
            // The alert is posted to the main-thread handler because login may run on a worker
            // thread; the method returns before any LoginedUser is created.
            if (needAlert) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialogUtils.displayAlert(context, "错误", "连接服务器失败", "确定");
                    }
                });
            }
            return null;
        }

        // Created up front and set to null in each failure branch so there is a single return at
        // the end.
        LoginedUser loginedUser = new LoginedUser();
        if (!StringUtils.isEmpty(retStr)) {
            Log.i(TAG, "连接passport服务器已返回内容");
            try {
                JSONObject obj = new JSONObject(retStr);
                String retCode = obj.getString("success");

                if ("1".equals(retCode)) {
                    final JSONArray array = obj.getJSONArray("users");
                    JSONObject accountObj;
                    // A single account is used directly; any other length goes through the
                    // chooser.
                    if (array.length() == 1) {
                        accountObj = array.getJSONObject(0);
                    } else {
                        // Carries the chosen JSON object from the main thread back to this thread;
                        // the latch orders the set before the get.
                        final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();
                        final List<String> usernameList = new ArrayList<String>();
                        for (int i = 0, n = array.length(); i < n; i++) {
                            usernameList.add(array.getJSONObject(i).getString("username"));
                        }

                        // Count of one: it is released either by a tap on a row or, when the
                        // activity is finishing, without showing the dialog, so the waiting thread
                        // always resumes in those cases.
                        final CountDownLatch latch = new CountDownLatch(1);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                DialogInterface.OnClickListener OnClickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the tapped row, and usernameList was built in
                                        // array order, so with users [a, b, c] a tap on the second
                                        // row gives which = 1 and picks b.
                                        try {
                                            reference.set(array.getJSONObject(which));
                                        } catch (JSONException e) {
                                            Log.e(TAG, "", e);
                                        }
                                        dialog.dismiss();
                                        latch.countDown();
                                    }
                                };
                                // Not cancelable, so the dialog cannot be dismissed without a
                                // choice; -1 means no row starts checked, so the first tap makes
                                // the choice.
                                AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号")
                                        .setCancelable(false)
                                        .setSingleChoiceItems(usernameList.toArray(new String[usernameList.size()]), -1, OnClickListener)
                                        .create();
                                if (!context.isFinishing()) {
                                    accountDlg.show();
                                } else {
                                    // The dialog is not shown, the reference stays empty, and the
                                    // caller then returns null.
                                    latch.countDown();
                                }
                            }
                        });

                        try {
                            // If interrupted, execution goes on with whatever has been chosen so
                            // far, which may be nothing.
                            latch.await();
                        } catch (InterruptedException e) {

                        }

                        // Null when the activity was finishing or when reading the tapped entry
                        // failed.
                        accountObj = reference.get();
                        if (accountObj == null) {
                            return null;
                        }

                    }

                    // headIcon, username, accountId, password, realname and ownertype are
                    // required, and a missing one throws JSONException, which becomes the
                    // format-mismatch alert; the fields read after ownertype fall back to an empty
                    // string or zero.
                    String headIcon = accountObj.getString("headIcon");// 头像
                    String username = accountObj.getString("username");
                    String unitId = "";
                    if (accountObj.has("unitId")) {
                        unitId = accountObj.getString("unitId");
                    }
                    String accountId = accountObj.getString("accountId");
                    String password = accountObj.getString("password");
                    String realname = accountObj.getString("realname");
                    int ownertype = accountObj.getInt("ownertype");
                    String phone = "";
                    if (accountObj.has("phone")) {
                        phone = accountObj.getString("phone");
                    }
                    String photourl = "";
                    if (accountObj.has("photourl")) {
                        photourl = accountObj.getString("photourl");
                    }
                    long balance = 0L;
                    if (accountObj.has("balance")) {
                        balance = accountObj.getLong("balance");
                    }
                    int starlevel = 0;
                    if (accountObj.has("starlevel")) {
                        starlevel = accountObj.getInt("starlevel");
                    }
                    String email = "";
                    if (accountObj.has("email")) {
                        email = accountObj.getString("email");
                    }
                    String remark = "";
                    if (accountObj.has("remark")) {
                        remark = accountObj.getString("remark");
                    }
                    String drawpassword = "";
                    if (accountObj.has("drawpassword")) {
                        drawpassword = accountObj.getString("drawpassword");
                    }
                    String accountCode = "";
                    if (accountObj.has("code")) {
                        accountCode = accountObj.getString("code");
                    }
                    int score = 0;
                    if (accountObj.has("score")) {
                        score = accountObj.getInt("score");
                    }

                    PreferenceModel.instance(context).saveSystemProperties(
                            "last.login.account.id",
                            accountId,
                            Types.STRING);

                    // A per-account flag; for accountId "42" the key is "load.session.content42".
                    PreferenceModel.instance(context).saveSystemProperties(
                            "load.session.content" + accountId,
                            true,
                            Types.BOOLEAN);

                    // Falls back to the username that was typed when the server returns an empty
                    // one; the password kept is the typed one, encoded, not the server's value.
                    loginedUser.setUsername(StringUtils.defaultIfEmpty(username, loginUser.getUsername()));
                    loginedUser.setPassword(SecurityUtils.encodeBySelf(loginUser.getPassword()));
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setUnitId(unitId);
                    loginedUser.setAccountId(accountId);
                    loginedUser.setRealName(realname);
                    loginedUser.setHeadIcon(headIcon);
                    loginedUser.setUserType(UserType.valueOf(ownertype));
                    loginedUser.setAccountCode(accountCode);

                    //App登录全局处理
                    BaseActivity.setLoginedUser(loginedUser);
                    // All three static holders get the same instance so activities, fragments and
                    // fragment activities read the same logged-in user.
                    BaseFragment.setLoginedUser(loginedUser);
                    BaseFragmentActivity.setLoginedUser(loginedUser);

                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);

                    //记录登录提交信息
                    WpchatHttpUtils.logLogin(loginedUser);

                    //发起了请求，将登录的用户密码记录下来
                    Account account = new Account();
                    account.setAccountId(accountId);
                    account.setUsername(username);
                    account.setRealName(realname);
                    // User type is always 0 here, whatever ownertype the server sent.
                    account.setUserType(0);
                    account.setPhone(phone);
                    account.setEmail(email);
                    // In this edition the typed password is stored; otherwise the server's
                    // password field is decoded with decodeBySelf.
                    if (ApplicationConfigHelper.isZjstEdition(context)) {
                        account.setPassword(loginUser.getPassword());
                    } else {
                        account.setPassword(SecurityUtils.decodeBySelf(password));
                    }
                    account.setPhotoUrl(photourl);
                    account.setBalance(balance);
                    account.setStarLevel(starlevel);
                    account.setRemark(remark);
                    account.setDrawPassword(drawpassword);
                    account.setCode(accountCode);
                    account.setCredit(score);
                    AccountModel.instance(context).addOrModifyAccountUsers(account);

                    // orderAgencys must be present and hold a JSON array string; if it is missing
                    // or malformed, the JSONException arrives after preferences, globals and the
                    // account have already been written, yet login still returns null.
                    JSONArray objArr = new JSONArray(accountObj.getString("orderAgencys"));
                    ApplicationConfigHelper.setLastLoginedUserOrderAgencyList(context, objArr.toString());
                    // The static list is filled from the value just stored rather than from objArr
                    // directly.
                    BaseActivity.setOrderAgencyList(ApplicationConfigHelper.getLastLoginedUserOrderAgencyList(context));

                } else {
                    String error = obj.getString("message");
                    // Keeps the text after the first colon: "E01:bad password" gives "bad
                    // password", and with no colon indexOf returns -1, so the whole message is
                    // kept.
                    String errorMessage = error.substring(error.indexOf(":") + 1, error.length());
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", errorMessage, "确定", handler);
                    }
                    loginedUser = null;
                }
            } catch (JSONException e) {
                // Covers a missing or non-string success field, a missing required account field
                // and a bad orderAgencys value.
                Log.e("wpchat", "", e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，返回数据格式不对", "确定", handler);
                }
                loginedUser = null;
            }
        } else {
            // An empty or null response body is reported as a connection failure.
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
            }
            loginedUser = null;
        }

        return loginedUser;
    }

    /**
     * Returns true only after the account has been fully stored. Unlike login, an empty response
     * or a success other than "1" returns false with no alert, and every exception, including JSON
     * format errors, is reported as a connection failure.
     */
    public boolean loginByToken(HashMap<String, String> paramsMap) {
        LoginedUser loginedUser = new LoginedUser();
        // The website config is set first because the request URL is read back through
        // loginedUser.getWebsiteConfig().
        loginedUser.setWebsiteConfig(websiteConfig);

        try {
            String retStr = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/loginByToken.htm",
                    paramsMap,
                    loginedUser.getAccountId());
            LogUtils.debug("~~~~~~~~~~~~~~~~~~~~~~~~~loginByToken~~~~~~~~~~~~~~");
            if (Validators.isEmpty(retStr)) {
                return false;
            }

            JSONObject obj = new JSONObject(retStr);
            String retCode = obj.getString("success");
            if (!"1".equals(retCode)) {
                return false;
            }

            // Here the users array sits inside a "message" object instead of at the top level.
            final JSONArray array = obj.getJSONObject("message").getJSONArray("users");
            JSONObject accountObj;
            if (array.length() == 1) {
                accountObj = array.getJSONObject(0);
            } else {
                final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();
                final List<String> usernameList = new ArrayList<String>();
                for (int i = 0, n = array.length(); i < n; i++) {
                    usernameList.add(array.getJSONObject(i).getString("username"));
                }

                // Same chooser as in login: the latch is released by a tap or, when the activity
                // is finishing, without showing the dialog, and no choice makes the method return
                // false.
                final CountDownLatch latch = new CountDownLatch(1);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        DialogInterface.OnClickListener OnClickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    reference.set(array.getJSONObject(which));
                                } catch (JSONException e) {
                                    Log.e(TAG, "", e);
                                }
                                dialog.dismiss();
                                latch.countDown();
                            }
                        };
                        AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号")
                                .setCancelable(false)
                                .setSingleChoiceItems(usernameList.toArray(new String[usernameList.size()]), -1, OnClickListener)
                                .create();
                        if (!context.isFinishing()) {
                            accountDlg.show();
                        } else {
                            latch.countDown();
                        }
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {

                }

                accountObj = reference.get();
                if (accountObj == null) {
                    return false;
                }

            }

            String headIcon = accountObj.getString("headIcon");// 头像
            String username = accountObj.getString("username");
            String unitId = "";
            if (accountObj.has("unitId")) {
                unitId = accountObj.getString("unitId");
            }
            String accountId = accountObj.getString("accountId");
            String password = accountObj.getString("password");
            String realname = accountObj.getString("realname");
            int ownertype = accountObj.getInt("ownertype");
            String phone = "";
            if (accountObj.has("phone")) {
                phone = accountObj.getString("phone");
            }
            String photourl = "";
            if (accountObj.has("photourl")) {
                photourl = accountObj.getString("photourl");
            }
            long balance = 0L;
            if (accountObj.has("balance")) {
                balance = accountObj.getLong("balance");
            }
            int starlevel = 0;
            if (accountObj.has("starlevel")) {
                starlevel = accountObj.getInt("starlevel");
            }
            String email = "";
            if (accountObj.has("email")) {
                email = accountObj.getString("email");
            }
            String remark = "";
            if (accountObj.has("remark")) {
                remark = accountObj.getString("remark");
            }
            String drawpassword = "";
            if (accountObj.has("drawpassword")) {
                drawpassword = accountObj.getString("drawpassword");
            }

            String accountCode = "";
            if (accountObj.has("code")) {
                accountCode = accountObj.getString("code");
            }
            int score = 0;
            if (accountObj.has("score")) {
                score = accountObj.getInt("score");
            }
            PreferenceModel.instance(context).saveSystemProperties(
                    "last.login.account.id",
                    accountId,
                    Types.STRING);

            PreferenceModel.instance(context).saveSystemProperties(
                    "load.session.content" + accountId,
                    true,
                    Types.BOOLEAN);

            // A fresh instance replaces the one used for the request; unlike login, the username
            // and password are the server's values unchanged.
            loginedUser = new LoginedUser();
            loginedUser.setUsername(username);
            loginedUser.setPassword(password);
            loginedUser.setWebsiteConfig(websiteConfig);
            loginedUser.setUnitId(unitId);
            loginedUser.setAccountId(accountId);
            loginedUser.setRealName(realname);
            loginedUser.setHeadIcon(headIcon);
            loginedUser.setUserType(UserType.valueOf(ownertype));
            loginedUser.setAccountCode(accountCode);

            //App登录全局处理
            BaseActivity.setLoginedUser(loginedUser);
            BaseFragment.setLoginedUser(loginedUser);
            BaseFragmentActivity.setLoginedUser(loginedUser);

            ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);

            //记录登录提交信息
            WpchatHttpUtils.logLogin(loginedUser);

            // Stores this user's server username and password with auto-login turned on.
            saveUsernameAndPassword(context, loginedUser);

            Account account = new Account();
            account.setAccountId(accountId);
            account.setUsername(username);
            account.setRealName(realname);
            account.setUserType(0);
            account.setPhone(phone);
            account.setEmail(email);
            // Always the decoded server password, with no edition check as in login.
            account.setPassword(SecurityUtils.decodeBySelf(password));
            account.setPhotoUrl(photourl);
            account.setBalance(balance);
            account.setStarLevel(starlevel);
            account.setRemark(remark);
            account.setDrawPassword(drawpassword);
            account.setCode(accountCode);
            account.setCredit(score);
            AccountModel.instance(context).addOrModifyAccountUsers(account);

            JSONArray objArr = new JSONArray(accountObj.getString("orderAgencys"));
            ApplicationConfigHelper.setLastLoginedUserOrderAgencyList(context, objArr.toString());
            BaseActivity.setOrderAgencyList(ApplicationConfigHelper.getLastLoginedUserOrderAgencyList(context));

            // isFirstLogin is read from the message object and kept per account; for accountId
            // "42" the key is "first.login.in.by.token42".
            String idFirstLoginFlag = JsonUtils.getString(obj.getJSONObject("message"), "isFirstLogin");
            PreferenceModel.instance(context).saveSystemProperties(
                    "first.login.in.by.token" + accountId, idFirstLoginFlag, Types.STRING);

        } catch (Exception e) {
            Log.e(TAG, "连接登录服务器失败", e);
            if (needAlert) {
                // The alert goes through the main-thread handler, as the method may run off the
                // main thread.
                AlertDialogUtils.displayAlert2Handler(context, "错误", "连接服务器失败", "确定", handler);
            }
            return false;
        }

        return true;
    }

    /**
     * 保存用户登陆密码
     */
    public static void saveUsernameAndPassword(Context context, LoginedUser loginedUser) {
        //发起了请求，将登录的用户密码记录下来
        LoginUser loginUser = LoginUserModel.instance(context).getLoginUserByRegionIdAndUsername(
                LocalizationHelper.getRegionId(),
                loginedUser.getUsername());

        // The lookup by region id and username only chooses between add and modify; every stored
        // value comes from loginedUser, and autoLogin is always set to true.
        LoginUser user = new LoginUser();
        user.setRegionId(LocalizationHelper.getRegionId());
        user.setUsername(loginedUser.getUsername());
        user.setPassword(loginedUser.getPassword());
        user.setAutoLogin(true);
        user.setAccountCode(loginedUser.getAccountCode());

        if (loginUser == null) {
            LoginUserModel.instance(context).addLoginUser(user);
        } else {
            LoginUserModel.instance(context).modifyLoginUser(user);
        }
    }

    /**
     * 注销功能
     * 
     * @param callback 注销时需要额外处理的事情，如清除缓存等
     */
    public static void logout(final Activity activity, final Handler handler, final Callback callback) {
        // The progress dialog is shown on the calling thread before the work starts; the callback
        // then runs through ThreadUtils.
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(activity, "正在注销中...");

        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the callback, including one from a null callback, is
                    // logged, and finally still dismisses the dialog through the handler and
                    // finishes the activity.
                    callback.callback();
                } catch (Exception e) {
                    LogUtils.error(e);
                } finally {
                    ProgressDialogUtil.dismis(progressDialog, handler);
                    activity.finish();
                }
            }
        });
    }
}
