/*
 * Holds a saved login for the login_user table: region, credentials, auto-login flag, two
 * timestamps and account code. toContentValues writes all seven fields under the column constants,
 * and getAllColumns returns the same seven names in the same order. Neither date has to be set
 * first, because a null date is written as the time of the call.
 */
package com.selmelia.wpchat.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 登录账号信息<br/>
 * <p>
 */
public class LoginUser implements Serializable
{
    /**
     * Serialization version tag; altering it breaks reading back previously serialized LoginUser
     * objects.
     */
    private static final long serialVersionUID = -4481445906895391614L;

    /** 表名 **/
    public static final String TABLE_NAME = "login_user";
    /** 云平台地域ID **/
    public static final String REGION_ID = "region_id";
    /** 登录用户名 **/
    public static final String USERNAME = "username";
    /** 登录密码 **/
    public static final String PASSWORD = "password";
    /** 是否自动登录 **/
    public static final String AUTO_LOGIN = "auto_login";
    /** 创建时间 **/
    public static final String CREATION_TIME = "creation_time";
    /** 修改时间 **/
    public static final String MODIFY_TIME = "modify_time";
    /** 帐号代码 **/
    public static final String ACCOUNT_CODE = "account_code";


    /**
     * Integer codes for the two auto_login states; the field itself is held as a boolean.
     */
    public static final int AUTO_LOGIN_NO = 0;
    public static final int AUTO_LOGIN_YES = 1;

    /** 用户所属地区 **/
    private String regionId;

    private String username;

    private String password;

    private Date creationTime;

    private Date modifyTime;

    /** 是否自动登录 **/
    private boolean autoLogin;
    /** 帐号代码 **/
    private String accountCode;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(REGION_ID, regionId);
        values.put(USERNAME, username);
        values.put(PASSWORD, password);
        // Passes the boolean to ContentValues.put(String, Boolean), unlike the explicit 1/0 ints
        // the other entities here write for their flags.
        values.put(AUTO_LOGIN, autoLogin);
        // A null creationTime is replaced by the current time only in the values. The field stays
        // null, so converting the same unset object again stamps a new creation time each call.
        values.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
        values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        values.put(ACCOUNT_CODE, accountCode);
        return values;
    }

    /**
     * Returns a new array with the seven names toContentValues writes, in the same order.
     */
    public static String[] getAllColumns() {
        return new String[] { REGION_ID, USERNAME, PASSWORD, AUTO_LOGIN, CREATION_TIME, MODIFY_TIME, ACCOUNT_CODE };
    }


}
