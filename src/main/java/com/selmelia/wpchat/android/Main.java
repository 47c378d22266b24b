/*
 * Serves as the splash screen: it records the display metrics, fades the layout in, and reads the
 * "token", "salt" and "key" extras from the launching intent. With a network, a background
 * UpgradeThread fetches version info from the server, may refresh the stored website configs, and
 * may start an APK upgrade prompt. It then logs in either by token or as the last saved auto-login
 * user, and navigates after at least KEEP_TIME_MILLIS in total. Navigation waits on the shared
 * `upgrading` flag through wait/notify. Worker-thread UI text changes are posted through
 * `handler`.
 */
package com.selmelia.wpchat.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.updater.ApkUpdateConfig;
import com.selmelia.andframe.bigapple.utils.updater.ApkUpdater;
import com.selmelia.wpchat.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;
import com.selmelia.wpchat.android.common.Constants;
import com.selmelia.wpchat.android.common.VersionConfig;
import com.selmelia.wpchat.android.entity.LoginUser;
import com.selmelia.wpchat.android.entity.WebsiteConfig;
import com.selmelia.wpchat.android.enums.PlatFormEnum;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.ActivityManager;
import com.selmelia.wpchat.android.model.LoginModel;
import com.selmelia.wpchat.android.model.SystemConfigModel;
import com.selmelia.wpchat.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.android.model.user.LoginUserModel;
import com.selmelia.wpchat.android.util.ContextUtils;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.JsonUtils;
import com.selmelia.wpchat.android.util.LocalPxUtils;
import com.selmelia.wpchat.android.util.LogUtils;
import com.selmelia.wpchat.android.util.SecurityUtils;
import com.selmelia.wpchat.android.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends BaseActivity {
    /**
     * Used both as the fade-in duration and as the minimum time the splash stays visible; the
     * no-network path waits this full time.
     */
    private static final int KEEP_TIME_MILLIS = 2000;
    @InjectView(R.id.textViewAppNameVersion)
    private TextView textViewAppNameVersion;
    @InjectView(R.id.textViewInit)
    private TextView textViewInit;
    private PreferenceModel preferenceModel;
    private SystemConfigModel systemConfig;
    private LoginModel loginModel;
    private LoginUser loginUser;
    /**
     * Set in upgradeApplication and cleared in notifyCanGotoLoginActivity; _gotoActivity blocks
     * while it is true, so navigation cannot pass an unanswered upgrade dialog.
     */
    private volatile boolean upgrading = false;
    /**
     * A non-null token selects the token-login path in both initWidgits and UpgradeThread; salt
     * and key are only sent along with it.
     */
    private String token;
    private String salt;

    private String key;
    /**
     * Created while the activity is constructed on the UI thread, so the runnables the worker
     * thread posts through it update the TextViews on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化系统分辨率等信息
        View view = View.inflate(this, R.layout.main, null);
        setContentView(view);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored in static fields so other code can read the screen size and density without a
        // Context.
        LocalPxUtils.width = dm.widthPixels;
        LocalPxUtils.height = dm.heightPixels;
        LocalPxUtils.destiny = dm.density;
        LocalPxUtils.destinyDpi = dm.densityDpi;

        // Fades from 30% to full opacity over the same 2000 ms the splash is kept.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(KEEP_TIME_MILLIS);
        view.startAnimation(aa);

        // 截取接收到消息token
        Intent intent = this.getIntent();
        // Missing extras yield null, which makes the launch take the saved-user path.
        token = intent.getStringExtra("token");
        salt = intent.getStringExtra("salt");

        key = intent.getStringExtra("key");

        // Must run after the extras are read, because it branches on token.
        initWidgits();
    }

    /**
     * Chooses the launch path. Without a network it schedules LoginActivity directly and skips the
     * version check and login. With a token it logs in as a blank LoginUser. Otherwise it loads
     * the region's last saved user and restores its plain password. The two network paths then
     * start UpgradeThread, which rebuilds loginModel after any config refresh.
     */
    private void initWidgits() {
        preferenceModel = PreferenceModel.instance(this);
        systemConfig = SystemConfigModel.instance(this);
        textViewAppNameVersion.setText("V" + systemConfig.getVersionName());

        if (!ContextUtils.hasNetwork(this)) {
            gotoActivity(LoginActivity.class, KEEP_TIME_MILLIS);
        } else {
            if (token != null) {
                LogUtils.debug("----------------token login---------------");
                WebsiteConfig websiteConfig = WebsiteConfigModel.instance(this).getWebsiteConfig(
                                              LocalizationHelper.getRegionId());
                loginUser = new LoginUser();
                loginModel = new LoginModel(this, websiteConfig, loginUser, false);
                new Thread(new UpgradeThread()).start();
            } else {
                loginUser = LoginUserModel.instance(this).getLastLoginUser(LocalizationHelper.getRegionId());
                // Zjst 版本密码不需要解密
                String password;
                if(ApplicationConfigHelper.isZjstEdition(this)){
                    password = loginUser.getPassword();
                }else{
                    password = SecurityUtils.decodeBySelf(loginUser.getPassword());
                }
                loginUser.setPassword(password);
                WebsiteConfig websiteConfig = WebsiteConfigModel.instance(this).getWebsiteConfig(
                                              LocalizationHelper.getRegionId());
                loginModel = new LoginModel(this, websiteConfig, loginUser, false);
                new Thread(new UpgradeThread()).start();
            }
        }
    }

    /**
     * Runs on the worker thread and returns false, leaving stored configs untouched, if the
     * response lacks success "1" or if fetching or parsing throws. The stored configs are replaced
     * only after the whole array has parsed; an empty array clears them all and still returns
     * true.
     */
    private boolean updateDatabaseConfig(final VersionConfig versionConfig) {
        Log.d("wpchat", "开始从服务器更新数据库配置");
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewInit.setText("更新数据库配置");
            }
        });
        List<WebsiteConfig> insertList = new ArrayList<WebsiteConfig>();
        try {
            // 8000 and 10000 are the timeout arguments passed to HttpUtils for this larger
            // download, compared with 5000/5000 for the version check.
            String pageContent = HttpUtils.requestURL(versionConfig.getDataConfigUrl(), 8000, 10000);
            JSONObject pageObj = new JSONObject(pageContent);
            if ("1".equals(JsonUtils.getString(pageObj, "success"))) {
                JSONArray websiteConfigArray = pageObj.getJSONObject("message").getJSONArray("websiteConfigArray");
                for (int i = 0, n = websiteConfigArray.length(); i < n; i++) {
                    JSONObject wcObj = websiteConfigArray.getJSONObject(i);
                    // The array order must match the WebsiteConfig constructor: regionId,
                    // regionName, webServerUrl, weixinServerUrl, pamllServerUrl, entryServerUrl.
                    WebsiteConfig wc = new WebsiteConfig(new String[]{JsonUtils.getString(wcObj, "regionId"),
                                                         JsonUtils.getString(wcObj, "regionName"), JsonUtils.getString(wcObj, "webServerUrl"),
                                                         JsonUtils.getString(wcObj, "weixinServerUrl"), JsonUtils.getString(wcObj, "pamllServerUrl"),
                                                         JsonUtils.getString(wcObj, "entryServerUrl")});
                    insertList.add(wc);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("wpchat", "获取配置更新信息失败");
            return false;
        }

        // Deletion follows the full parse, so a network or JSON failure above never leaves the app
        // with no website configs.
        WebsiteConfigModel.instance(this).removeAllWebsiteConfigs();

        WebsiteConfigModel.instance(this).addWebsiteConfigs(insertList.toArray(new WebsiteConfig[insertList.size()]));
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewInit.setText("更新数据库配置成功");
            }
        });
        return true;
    }

    /**
     * 检测到新版本时弹出升级提示
     *
     * @param versionConfig 服务器版本信息
     */
    private void upgradeApplication(final VersionConfig versionConfig) {
        Log.i("wpchat", "检查到新版本，提示升级");
        // Set before ApkUpdater shows its dialog, so any navigation scheduled afterwards blocks
        // until a cancel callback releases it.
        upgrading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewInit.setText("检测到新版本");
            }
        });
        ApkUpdateConfig config = new ApkUpdateConfig();
        config.alertDialogTitle = "升级提示";
        // Under a forced update, cancelling means leaving the app, so the button text says so;
        // otherwise it means postponing.
        if (versionConfig.isNeedForceUpdate()) {
            config.alertDialogCancelBtnText = "取消退出";
        } else {
            config.alertDialogCancelBtnText = "暂不升级";
        }
        if (!Validators.isEmpty(versionConfig.getUpdateText())) {
            config.alertDialogMessage = versionConfig.getUpdateText();
        }

        // Choosing OK leaves `upgrading` set, so navigation stays blocked during the update.
        // Cancelling a forced update closes the splash; cancelling an optional one releases the
        // waiting navigation.
        config.setAlertDialogListener(new ApkUpdateConfig.AlertDialogListener() {
            @Override
            public boolean onChoiceOk() {
                return false;
            }

            @Override
            public boolean onChoiceCancel() {
                if (versionConfig.isNeedForceUpdate()) { // 强制更新
                    finish();
                } else {
                    notifyCanGotoLoginActivity();
                }
                return false;
            }
        });

        // Cancelling the download progress also releases the waiting navigation, after a short
        // toast.
        config.setProgressListener(new ApkUpdateConfig.ProgressListener() {
            @Override
            public boolean cancel(DialogInterface dialog) {
                ToastUtils.displayTextShort(Main.this, "你已取消更新~");
                notifyCanGotoLoginActivity();
                return false;
            }
        });

        // The APK is saved as wpchat-android.apk under Constants.UPDATE_APK_PATH.
        ApkUpdater.update(this, versionConfig.getApkUrl(), Constants.UPDATE_APK_PATH + "wpchat-android.apk", null,
                          config);
    }

    /**
     * ThreadUtils.schedule runs the launch after `delay` ms; the scheduled task may then block in
     * _gotoActivity while an upgrade prompt is open.
     */
    private void gotoActivity(final Class<?> cls, long delay) {
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                _gotoActivity(cls);
            }
        }, delay);
    }

    /**
     * Synchronized on the activity so that wait() releases the monitor for
     * notifyCanGotoLoginActivity. The while loop re-checks the flag after every wake-up, and an
     * interrupt is only logged before waiting again.
     */
    private synchronized void _gotoActivity(final Class<?> cls) {
        // 升级提示未处理完之前等待
        while (upgrading) {
            try {
                wait();
            } catch (InterruptedException e) {
                Log.e("wpchat", "", e);
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, cls);
        // The welcome screen is started after the target activity so that on first run it appears
        // on top of it; the splash then finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // 第一次进入时进入欢迎画面
        gotoWelcome();
        finish();
    }

    /**
     * notify() wakes a single waiter; each launch path schedules exactly one gotoActivity call.
     */
    public synchronized void notifyCanGotoLoginActivity() {
        upgrading = false;
        notify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 首次进入时显示欢迎画面
     *
     * @return 是否显示了欢迎画面
     */
    private boolean gotoWelcome() {
        // Defaults to true, so a fresh install shows the welcome screen once; the flag is then
        // stored as false.
        boolean isShow = PreferenceModel.instance(this).getBoolean("is.show.welcome", true);
        if (isShow) {
            Intent intent = new Intent();
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
            PreferenceModel.instance(this).putBoolean("is.show.welcome", false);
        }
        return isShow;
    }

    /**
     * Worker job that runs the version check, any config refresh and any upgrade prompt, then the
     * login, and finally schedules navigation so the splash lasts at least KEEP_TIME_MILLIS.
     */
    class UpgradeThread implements Runnable {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textViewInit.setText("检查版本更新...");
                }
            });
            long startTime = System.currentTimeMillis();
            VersionConfig versionConfig = new VersionConfig();
            try {
                // On timeout, bad JSON or success other than "1", isSuccess stays false, so no
                // refresh or upgrade happens and the flow goes straight to login.
                String pageContent = HttpUtils.requestURL(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
                JSONObject pageObj = new JSONObject(pageContent);
                if ("1".equals(JsonUtils.getString(pageObj, "success"))) {
                    JSONObject messageObj = pageObj.getJSONObject("message");
                    versionConfig.setVersionCode(JsonUtils.getInt(messageObj, "versionCode"));
                    versionConfig.setAddressVersion(JsonUtils.getInt(messageObj, "addressVersion"));
                    versionConfig.setNeedForceUpdate(JsonUtils.getInt(messageObj, "needForceUpdate") == 1);
                    versionConfig.setUpdateText(JsonUtils.getString(messageObj, "updateText"));
                    versionConfig.setApkUrl(JsonUtils.getString(messageObj, "apkUrl"));
                    versionConfig.setDataConfigUrl(JsonUtils.getString(messageObj, "dataConfigUrl"));
                    versionConfig.setSuccess(true);
                }
            } catch (Exception e) {
                Log.i("wpchat", "获取版本更新信息失败");
            }
            if (versionConfig.isSuccess()) {
                Log.d("wpchat", "服务器上取得主版本号：" + versionConfig.getVersionCode() + "，次版本号:"
                      + versionConfig.getAddressVersion());
                Log.d("wpchat", "本地主版号：" + systemConfig.getVersionCode() + "，次版本号:"
                      + systemConfig.getAddressVersion());
                // The secondary version is saved only after a successful refresh, so a failed
                // refresh is retried on the next launch.
                if (versionConfig.getAddressVersion() > systemConfig.getAddressVersion()) {
                    boolean isSuccess = updateDatabaseConfig(versionConfig);
                    if (isSuccess) {
                        // 更新本地次版本号
                        preferenceModel.saveSystemProperties("wpchat.secondaryVersionCode", versionConfig.getAddressVersion(),
                                Types.INTEGER);
                    }
                }
                // Only sets up the prompt; this thread continues to log in, and the resulting
                // navigation waits on `upgrading`.
                if (versionConfig.getVersionCode() > systemConfig.getVersionCode()) {
                    upgradeApplication(versionConfig);
                }
            }

            // For example, if the check took 700 ms, keepTime is 2000 - 700 = 1300 ms; if it took
            // 2500 ms, keepTime is negative and is clamped to 0.
            long costTime = System.currentTimeMillis() - startTime;
            long keepTime = KEEP_TIME_MILLIS - costTime;
            if (keepTime < 0) {
                keepTime = 0;
            }

            // 用版本检查后存下的服务器地址登录
            loginModel = new LoginModel(Main.this, WebsiteConfigModel.instance(Main.this).getWebsiteConfig(
                                        LocalizationHelper.getRegionId()), loginUser, false);
            if (token != null) {
                // Closes any running FrameActivity so that the token login opens a fresh one.
                ActivityManager.finishActivity(FrameActivity.class);// 结束首页
                Log.i("wpchat", "自动登录操作....");
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("token", token);
                paramsMap.put("salt", salt);
                paramsMap.put("key", key);
                paramsMap.put("platformType", String.valueOf(PlatFormEnum.ANDROID.getValue()));
                // On success it opens FrameActivity; on failure it shows a message and falls back
                // to LoginActivity after the same delay.
                if (loginModel.loginByToken(paramsMap)) {
                    gotoActivity(FrameActivity.class, keepTime);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            textViewInit.setText("自动登录失败。");
                        }
                    });
                    gotoActivity(LoginActivity.class, keepTime);
                }
            } else {
                // Without a token, login is attempted only for a saved user marked auto-login; a
                // non-null result from login() counts as success.
                if (loginUser.isAutoLogin()) {
                    Log.i("wpchat", "自动登录操作....");
                    if (loginModel.login() != null) {
                        gotoActivity(FrameActivity.class, keepTime);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                textViewInit.setText("自动登录失败。");
                            }
                        });
                        gotoActivity(LoginActivity.class, keepTime);
                    }
                } else {
                    gotoActivity(LoginActivity.class, keepTime);
                }
            }
        }
    }
}
