/*
 * Sets up the process: it stores itself for the static getInstance, makes Java networking prefer
 * IPv4, applies Traditional Chinese to the resources, and initialises the database and the image
 * helpers. It also installs a default uncaught-exception handler. For any non-null throwable, that
 * handler posts the stack trace to the region's web server, shows a toast, waits, and kills the
 * process.
 */
package com.selmelia.wpchat.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.wpchat.android.entity.WebsiteConfig;
import com.selmelia.wpchat.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.android.resource.ImagesResource;
import com.selmelia.wpchat.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;

public class WpChatApplication extends Application {

    /**
     * Null until onCreate runs; getInstance returns it as a Context.
     */
    private static Context instance;
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.setProperty("java.net.preferIPv6Addresses", "false");

        // 初始化语言
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // The later assignment is the one applied, so resources use Traditional Chinese.
        config.locale = Locale.SIMPLIFIED_CHINESE;
        config.locale = Locale.TRADITIONAL_CHINESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        DBHelper.init(4, "wpchat", this);
        Log.d("wpchat", "wpchatApplication init");
        // 初始日志
        BasicDao2.DEBUG = ApplicationConfigHelper.isDevMode();
        // 初始化图片工具
        AnBitmapUtilsFace.init(this);
        ImagesResource.init(this);
        // 记录stack到服务器
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // handleException returns false only for a null throwable, and only then is the
                // previous handler used. In every other case the process sleeps 2 s and is killed.
                if (!handleException(e) && defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(t, e);
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                    }

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }

            // The report and toast run on a new thread because the crashing thread may be the UI
            // thread, where network calls are not allowed. The latch makes this method wait until
            // the upload attempt is over and the toast is shown, then it sleeps a further 2 s so
            // the toast stays visible.
            private boolean handleException(final Throwable e) {
                if (e == null) {
                    return false;
                }
                LogUtils.error("检测到严重错误，程序即将退出", e);
                final CountDownLatch latch = new CountDownLatch(1);
                new Thread() {
                    @Override
                    public void run() {
                        StringWriter stringWriter = new StringWriter();
                        PrintWriter printWriter = new PrintWriter(stringWriter);
                        e.printStackTrace(printWriter);
                        printWriter.flush();
                        IOUtils.closeQuietly(printWriter);
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        // The stack trace text is sent under the "username" parameter.
                        paramsMap.put("username", stringWriter.getBuffer().toString());

                        try {
                            WebsiteConfig websiteConfig = WebsiteConfigModel.instance(getApplicationContext())
                                                          .getWebsiteConfig(LocalizationHelper.getRegionId());
                            // Upload failures are only logged, so the toast and exit still happen.
                            HttpUtils.requestURLPost(websiteConfig.getWebServerUrl() + "/api/recordError.htm", paramsMap, null);
                        } catch (Exception ex) {
                            LogUtils.error("recordError failed", ex);
                        }

                        // 显示异常信息
                        Looper.prepare();
                        // A Toast needs a Looper on its thread, hence the prepare() call above.
                        // The latch is released before loop(), because loop() does not return.
                        Toast.makeText(getApplicationContext(), "很抱歉,程序出现异常,即将退出,退出后请重启", Toast.LENGTH_LONG).show();
                        latch.countDown();
                        Looper.loop();
                    }
                }.start();

                try {
                    latch.await();
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    // do nothing
                }
                return true;
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        LogUtils.debug("wpchatApplication onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Lets code without a Context reach the application; it returns null if called before
     * onCreate.
     */
    public static Context getInstance() {
        return instance;
    }
}
