/*
 * Records a login by posting the user's account id to the logLogin.htm endpoint under the user's
 * web server URL, on a new background thread so the caller is not blocked; a null user sends
 * nothing.
 */
package com.selmelia.wpchat.android.util;

import android.util.Log;

import com.selmelia.wpchat.android.entity.LoginedUser;

import java.util.HashMap;
import java.util.Map;

public abstract class WpchatHttpUtils {

    /**
     * 登录记录日志
     * 
     * @param loginedUser
     */
    public static void logLogin(final LoginedUser loginedUser) {
        if (null != loginedUser) {
            // The thread is started and not kept, so the caller cannot wait for or cancel the
            // request and never learns whether it succeeded.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("accountId", loginedUser.getAccountId());

                    Log.v("wpchat", loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/logLogin.htm" + paramsMap.toString());

                    try {
                        // Any exception from the request is caught and only logged; the account id
                        // goes in the params and again as the third argument.
                        HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/logLogin.htm", paramsMap,
                                loginedUser.getAccountId());

                    } catch (Exception e) {
                        Log.e("wpchat", "", e);
                    }
                }
            }).start();

        }
    }

}
