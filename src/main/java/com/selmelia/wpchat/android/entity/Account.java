/*
 * Holds one user account and maps it to the account_user table. Each column constant names a
 * column. toContentValues writes the fields under those names, and getAllColumns returns the same
 * sixteen names. schoolName and unitId have no columns of their own: getExtInfo packs them into
 * one JSON string for ext_info, and setExtInfo unpacks such a string back into the two fields.
 * password, sex, dyTeacherRemark and dyTeacherStarLevel stay in the object and its Java
 * serialization and never reach the row.
 */
package com.selmelia.wpchat.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.wpchat.android.enums.UserType;
import com.selmelia.wpchat.android.util.JsonUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 账号信息<br/>
 * <p>
 */
public class Account implements Serializable
{
    /**
     * Version tag for Java serialization; changing it makes previously serialized Account
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 4660124933665403836L;

    /** 表名 **/
    public static final String TABLE_NAME = "account_user";
    /** 账号ID **/
    public static final String ACCOUNT_ID = "account_id";
    /** 代码 **/
    public static final String CODE = "code";
    /** 用户名 **/
    public static final String USERNAME = "username";
    /** 真实姓名 **/
    public static final String REAL_NAME = "real_name";
    /** 电话 **/
    public static final String PHONE = "phone";
    /** 邮件 **/
    public static final String EMAIL = "email";
    /** 用户类型 **/
    public static final String USER_TYPE = "user_type";
    /** 扩展信息 **/
    public static final String EXT_INFO = "ext_info";
    /** 更新时间 **/
    public static final String UPDATE_TIME = "update_time";
    /** 是否好友 **/
    public static final String IS_FRIEND = "is_friend";
    /** 个人图像路径 **/
    public static final String PHOTO_URL = "photo_url";
    /** 帐号余额 **/
    public static final String BALANCE = "balance";
    /** 用户信任等级(星级) **/
    public static final String STARLEVEL = "star_level";
    /** 备注 **/
    public static final String REMARK = "remark";
    /** 支付密码 **/
    public static final String DRAWPASSWORD = "draw_password";
    /** 信用额度 **/
    public static final String CREDIT = "credit";

    private String username;

    private String realName;

    private String password;

    private String phone;

    private String email;

    private int sex;

    private String accountId;

    private int userType;

    /**
     * Persisted only inside the ext_info JSON, under the key schoolName, not as a column of its
     * own.
     */
    private String schoolName;

    private boolean isFriend;

    /**
     * May stay null; toContentValues then writes the current time instead, without storing it back
     * here.
     */
    private Date updateTime;
    /** 个人图像路径 **/
    private String photoUrl;
    /** 动游老师备注 **/
    private String dyTeacherRemark;
    /** 动游老师星级 **/
    private int dyTeacherStarLevel;
    /** 校园编码 **/
    private String code;

    private long balance;
    private int starLevel;
    private String remark;
    private String drawPassword;
    private long credit;
    //扩展信息：单位id
    private String unitId;

    public Account() {
        super();
    }

    /**
     * Sets only the id and real name, and every other field keeps its default, so toContentValues
     * on such an object writes nulls, zeros and the current time.
     */
    public Account(String accountId, String realName) {
        super();
        this.accountId = accountId;
        this.realName = realName;
    }

    /**
     * 是否动游老师
     */
    public boolean isDyTeacher() {
        // True only when both tests pass: userType equals UserType.TEACHER's value and unitId
        // equals the fixed id string. The literal is the receiver of equals, so a null unitId just
        // yields false rather than throwing. unitId is set only through setUnitId or setExtInfo.
        return UserType.TEACHER.getValue() == userType && "4028819C3EC10D93013EF816B7E804D0".equals(unitId);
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

    public int getSex() {
        return sex;
    }

    /**
     * Maps 1 to 男 and 2 to 女; any other value, including the default 0, falls through the switch
     * and keeps 未知.
     */
    public String getSexStr() {
        String str = "未知";
        switch (sex) {
            case 1:
                str = "男";
                break;
            case 2:
                str = "女";
                break;
        }
        return str;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDyTeacherRemark() {
        return dyTeacherRemark;
    }

    public void setDyTeacherRemark(String dyTeacherRemark) {
        this.dyTeacherRemark = dyTeacherRemark;
    }

    public int getDyTeacherStarLevel() {
        return dyTeacherStarLevel;
    }

    public void setDyTeacherStarLevel(int dyTeacherStarLevel) {
        this.dyTeacherStarLevel = dyTeacherStarLevel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Builds a new array on each call, so a caller may change it freely. It holds the same sixteen
     * names that toContentValues writes, in a different order, which does not matter to
     * ContentValues because it is keyed by name.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, USERNAME, REAL_NAME, PHONE, EMAIL, USER_TYPE, EXT_INFO, IS_FRIEND, UPDATE_TIME, PHOTO_URL, BALANCE, STARLEVEL, REMARK, DRAWPASSWORD, CREDIT, CODE };
    }

    /**
     * Booleans become 1 or 0 and the date becomes a string through DateUtils. ext_info comes from
     * getExtInfo, so schoolName and unitId always travel together as JSON.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, accountId);
        values.put(USERNAME, username);
        values.put(REAL_NAME, realName);
        values.put(USER_TYPE, userType);
        values.put(EXT_INFO, getExtInfo());
        values.put(PHONE, phone);
        values.put(EMAIL, email);
        values.put(IS_FRIEND, isFriend ? 1 : 0);
        // A null updateTime is replaced by the moment of this call, so two calls on the same unset
        // object can give different values.
        values.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
        values.put(BALANCE, balance);
        values.put(STARLEVEL, starLevel);
        values.put(REMARK, remark);
        values.put(DRAWPASSWORD, drawPassword);
        values.put(CREDIT, credit);
        values.put(CODE, code);
        values.put(PHOTO_URL, photoUrl);
        return values;
    }


    public String getUserTypeStr() {
        return UserType.valueOf(userType).getDescription();
    }

    /**
     * Serializes schoolName and unitId into a JSON object with those two keys. Each value goes
     * through StringUtils.defaultIfEmpty with an empty-string default, so both keys appear even
     * when unset. For example, schoolName "A" with no unitId yields
     * {"schoolName":"A","unitId":""}. An exception from put is swallowed and the object built so
     * far is returned.
     */
    public String getExtInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("schoolName", StringUtils.defaultIfEmpty(schoolName, ""));
            object.put("unitId", StringUtils.defaultIfEmpty(unitId, ""));
        } catch (Exception e) {
        }
        return object.toString();
    }

    /**
     * Inverse of getExtInfo: parses the JSON and reads the two keys through JsonUtils.getString.
     * If the string fails to parse, the exception is swallowed before either field is assigned, so
     * schoolName and unitId keep their earlier values.
     */
    public void setExtInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            schoolName = JsonUtils.getString(object, "schoolName");
            unitId = JsonUtils.getString(object, "unitId");
        } catch (Exception e) {
        }
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDrawPassword() {
        return drawPassword;
    }

    public void setDrawPassword(String drawPassword) {
        this.drawPassword = drawPassword;
    }

    public long getCredit() {
        return credit;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }


}
