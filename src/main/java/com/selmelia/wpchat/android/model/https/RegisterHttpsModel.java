/*
 * Registers a new account by posting the phone number, verification code and password (sent as
 * "auth") to the user's configured web server, then returns a Result.
 */
package com.selmelia.wpchat.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.android.entity.Account;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.util.HttpUtils;
import com.selmelia.wpchat.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class RegisterHttpsModel{
    
    /**
     * 注册用户
     * 
     * @param currentUser
     * @return
     */
    public static Result<Object> register(LoginedUser currentUser, Account account, String verifyCode){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", account.getPhone());
        paramsMap.put("verifyCode", verifyCode);
        paramsMap.put("auth", account.getPassword());
        
        try{
            String retStr = HttpUtils.requestURLPost(currentUser.getWebsiteConfig().getWebServerUrl() + "/api/registerUser.htm", paramsMap, null);
            JSONObject retObj = new JSONObject(retStr);
            // Success requires the "success" field to be the string "1". The server's "message" is
            // passed back in both cases, while any exception becomes a failed Result with a fixed
            // message.
            boolean isSuccessed = "1".equals(retObj.getString("success"));
            return new Result<Object>(isSuccessed, retObj.getString("message"));
        }catch(Exception e){
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }
}
