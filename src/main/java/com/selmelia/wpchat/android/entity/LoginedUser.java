/*
 * Holds the profile and credentials of the logged-in account as plain fields with matching getters
 * and setters and no logic of its own. After the no-argument constructor every field is null until
 * it is filled through its setter. websiteConfig is a nested object and userType is an enum.
 */
package com.selmelia.wpchat.android.entity;

import com.selmelia.wpchat.android.enums.UserType;

import java.io.Serializable;

/**
 * 当前登录的用户（会话用户）<br/>
 * 由登录结果填充，并由 ApplicationConfigHelper 以 JSON 形式保存在本地。
 */
public class LoginedUser implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization of this class readable across compatible
     * changes to its fields.
     */
    private static final long serialVersionUID = -2389071521339431507L;

    /** 账号ID **/
    private String accountId;

    /** 登录密码（加密后） **/
    private String password;

    /** 地区ID **/
    private String regionId;

    /** 头像地址 **/
    private String headIcon;

    /** 登录名 **/
    private String username;

    /** 真实姓名（昵称） **/
    private String realName;

    /** 用户类型 **/
    private UserType userType;

    /** 单位ID **/
    private String unitId;

    /** 所在地区的服务器配置 **/
    private WebsiteConfig websiteConfig;

    /** 账号编号 **/
    private String accountCode;

    public LoginedUser() {
        super();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The setter stores the string as given and encrypts nothing, so callers must pass the
     * password already encrypted.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public UserType getUserType() {
        return userType;
    }

    /**
     * The user type may be left null, because nothing here supplies a default.
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    /**
     * The reference is stored, not copied, so later changes to the passed WebsiteConfig show
     * through this user.
     */
    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

}
