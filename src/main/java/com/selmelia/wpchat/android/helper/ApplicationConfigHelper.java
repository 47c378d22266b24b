/*
 * Reads build settings once from applicationConfig.properties on the classpath, and keeps the last
 * logged-in user's details and ordered agencies as JSON strings in PreferenceModel system
 * properties. LocalizationHelper's static block reads the custom edition from here, so these
 * settings are loaded before the edition class is chosen. Region id lookups here go back through
 * LocalizationHelper. The two JSON readers parse keys in a fixed order and, on a JSONException,
 * log it and return what they had built so far instead of throwing. Each writer and reader pair
 * must agree on key names.
 */
package com.selmelia.wpchat.android.helper;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.entity.LoginedUser;
import com.selmelia.wpchat.android.entity.dy.Agency;
import com.selmelia.wpchat.android.entity.dy.FeeService;
import com.selmelia.wpchat.android.enums.UserType;
import com.selmelia.wpchat.android.localization.impl.Zjst;
import com.selmelia.wpchat.android.model.WebsiteConfigModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置信息助手
 *
 */
public abstract class ApplicationConfigHelper {
    
    /**
     * Property keys looked up in applicationConfig.properties by the static block below.
     */
    private static String KEY_CUSTOM_EDITION = "app.custom.edition";
    private static String KEY_IS_DEV_MODE = "app.devMode";
    private static String KEY_UPGRADE_CHECK_URL = "upgrade.check.url";
    
    /**
     * Filled once by the static block; the getters only return these cached values.
     */
    private static String customEdition = null;
    private static boolean isDevMode = false;
    private static String upgradeCheckUrl = null;
    
    static {
        Properties p = new Properties();
        // Resolved from the classpath root the first time this class is initialized, so edits to
        // the file are not picked up by a class that is already loaded.
        InputStream in = ApplicationConfigHelper.class.getResourceAsStream("/applicationConfig.properties");
        try {
            // An IOException while reading is only logged; p keeps what it had read, and missing
            // keys fall back to the defaults below.
            p.load(in);
        } catch (IOException e) {
            Log.d("ApplicationConfigHelper", "", e);
        } finally {
            // closeQuietly swallows close errors, so they can't escape the static block and fail
            // class initialization.
            IOUtils.closeQuietly(in);
        }
        // Defaults to "Common", which LocalizationHelper turns into the Common edition class.
        customEdition = p.getProperty(KEY_CUSTOM_EDITION, "Common");
        String temp = p.getProperty(KEY_IS_DEV_MODE, "false");
        // Only the exact strings "1" and "true" turn dev mode on; "TRUE" or "yes" give false.
        isDevMode = "1".equals(temp) || "true".equals(temp);
        // No default, so this is null when the key is absent.
        upgradeCheckUrl = p.getProperty(KEY_UPGRADE_CHECK_URL);
    }
    
    private ApplicationConfigHelper() {
    }
    
    public static String getCustomEdition() {
        return customEdition;
    }
    
    public static boolean isZjstEdition(Context context) {
        // True when the current region id equals Zjst's "330000"; otherwise true only if the
        // edition string is exactly "Zjst". Example: edition "Nbrrt" gives region "330200", which
        // doesn't match, and "Nbrrt" isn't "Zjst", so the result is false.
        return StringUtils.equals(getLastLoginRegionId(context), new Zjst().getRegionId()) ? true : "Zjst".equals(getCustomEdition());
    }
    
    /**
     * 上次登录使用的regionId
     *
     * @return
     */
    public static String getLastLoginRegionId(Context context) {
        //目前使用定制版本的regionId
        return getRegionIdOfCustomEdition();
    }
    
    /**
     * 上次登录使用的accountId
     *
     * @return
     */
    public static String getLastLoginAccountId(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Returns "" when no account id has been saved.
        String accountId = (String) preferenceModel.getSystemProperties("last.login.account.id", "", Types.STRING);
        
        return accountId;
    }
    
    /**
     * 上次登录使用的账户信息
     *
     * @return
     */
    public static LoginedUser getLastLoginedUserInfo(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The "{}" default parses but has no accountId, so the first getString throws and an empty
        // LoginedUser is returned.
        String temp = (String) preferenceModel.getSystemProperties("last.login.user.info", "{}", Types.STRING);
        
        LoginedUser loginedUser = new LoginedUser();
        
        // Keys are read in order, and a missing one throws and skips the rest. Fields set before
        // it stay filled and later ones stay unset. Example: a record without "username" keeps
        // accountId, password, regionId and headIcon only.
        try {
            JSONObject obj = new JSONObject(temp);
            loginedUser.setAccountId(obj.getString("accountId"));
            loginedUser.setPassword(obj.getString("password"));
            //regionId可能不存在
            if (obj.has("regionId")) {
                loginedUser.setRegionId(obj.getString("regionId"));
            }
            // headIcon is optional: when it is absent the field becomes null instead of an
            // exception being thrown.
            loginedUser.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : null);
            loginedUser.setUsername(obj.getString("username"));
            loginedUser.setRealName(obj.getString("realName"));
            // Turns the int written under "ownertype" by setLastLoginUserInfo back into a
            // UserType.
            loginedUser.setUserType(UserType.valueOf(obj.getInt("ownertype")));
            loginedUser.setUnitId(obj.getString("unitId"));
            WebsiteConfigModel configModel = WebsiteConfigModel.instance(context);
            // The website config isn't stored in the JSON. It is looked up again by the current
            // edition's region id, not by the stored regionId.
            loginedUser.setWebsiteConfig(configModel.getWebsiteConfig(getRegionIdOfCustomEdition()));
            loginedUser.setAccountCode(obj.getString("accountCode"));
        } catch (JSONException e) {
            Log.e("wpchat", "", e);
        }
        return loginedUser;
    }
    
    /**
     * 保存上次登录使用的账户信息
     */
    public static void setLastLoginUserInfo(Context context, LoginedUser user) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Keys must match those read in getLastLoginedUserInfo. With org.json, putting a null
        // value leaves the key out, and the reader accepts a missing key only for regionId and headIcon.
        JSONObject obj = new JSONObject();
        
        // The save is inside the try as well, so a JSONException from any put leaves the
        // previously saved record unchanged.
        try {
            obj.put("accountId", user.getAccountId());
            obj.put("unitId", user.getUnitId());
            obj.put("password", user.getPassword());
            obj.put("regionId", user.getRegionId());
            obj.put("username", user.getUsername());
            obj.put("realName", user.getRealName());
            // Stored as the enum's int value, which the reader maps back with UserType.valueOf.
            obj.put("ownertype", user.getUserType().getValue());
            obj.put("headIcon", user.getHeadIcon());
            obj.put("accountCode", user.getAccountCode());
            // The website config is not written; getLastLoginedUserInfo rebuilds it on each read.
            preferenceModel.saveSystemProperties("last.login.user.info", obj.toString(), Types.STRING);
        } catch (JSONException e) {
            Log.e("wpchat", "", e);
        }
    }
    
    /**
     * 获得定制版本的regionId
     *
     * @return
     */
    public static String getRegionIdOfCustomEdition() {
        // Delegates to the edition class chosen by LocalizationHelper, so the first call runs
        // LocalizationHelper's static block.
        return LocalizationHelper.getRegionId();
    }
    
    public static boolean isDevMode() {
        return isDevMode;
    }
    
    public static String getUpGradeCheckUrl() {
        return upgradeCheckUrl;
    }
    
    /**
     * 上次登录使用的用户对应的订购的服务列表
     *
     * @return
     */
    public static List<Agency> getLastLoginedUserOrderAgencyList(Context context) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The "{}" default is an object, not an array, so new JSONArray throws and an empty list
        // is returned when nothing has been saved.
        String temp = (String) preferenceModel.getSystemProperties("last.login.user.order.agencys", "{}", Types.STRING);
        
        List<Agency> orderAgencyList = new ArrayList<Agency>();
        
        try {
            JSONArray objArr = new JSONArray(temp);
            
            // An agency is added only after all of its fields and fee services parse. The first
            // bad entry ends the whole loop, and earlier agencies are kept. Example: if the second
            // of three agencies lacks "remark", the list holds one agency.
            for (int i = 0; i < objArr.length(); i++) {
                JSONObject obj = objArr.getJSONObject(i);
                Agency qaAgency = new Agency();
                qaAgency.setId(obj.getString("id"));
                qaAgency.setName(obj.getString("name"));
                qaAgency.setPublicCode(obj.getString("publicCode"));
                qaAgency.setOpenTime(obj.getString("openTime"));
                qaAgency.setPhone(obj.getString("phone"));
                // Read from the "picUrl" key but stored as pictureUrl.
                qaAgency.setPictureUrl(obj.getString("picUrl"));
                qaAgency.setDescription(obj.getString("description"));
                qaAgency.setLevelStar(obj.getInt("levelStar"));
                qaAgency.setState(obj.getInt("state"));
                qaAgency.setScale(obj.getString("scale"));
                qaAgency.setCreationTime(obj.getString("creationTime"));
                qaAgency.setModifyTime(obj.getString("modifyTime"));
                qaAgency.setRemark(obj.getString("remark"));
                qaAgency.setTeacherNum(obj.getInt("teacherNum"));
                qaAgency.setAnswerNum(obj.getInt("answerNum"));
                
                // Every agency must have a feeService array, even an empty one, or parsing stops
                // here.
                JSONArray objServiceArr = obj.getJSONArray("feeService");
                List<FeeService> feeServiceList = new ArrayList<FeeService>();
                
                for (int j = 0; j < objServiceArr.length(); j++) {
                    JSONObject objService = objServiceArr.getJSONObject(j);
                    FeeService feeService = new FeeService();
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
                orderAgencyList.add(qaAgency);
            }
            
        } catch (JSONException e) {
            Log.e("wpchat", "", e);
        }
        
        return orderAgencyList;
    }
    
    /**
     * 上次登录使用的用户的订购的服务列表保存
     */
    public static void setLastLoginedUserOrderAgencyList(Context context, String orderAgencyListJsonStr) {
        PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // Saved exactly as given, with no check. It must be a JSON array whose objects use the
        // keys the reader expects, or the reader returns fewer agencies or none.
        preferenceModel.saveSystemProperties("last.login.user.order.agencys", orderAgencyListJsonStr, Types.STRING);
    }
    
}
