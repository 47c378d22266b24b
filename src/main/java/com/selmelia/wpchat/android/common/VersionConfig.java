/*
 * Holds the result of an update check as a plain bean: whether it succeeded, update notes, the APK
 * download location, the server version code, a force-update flag, a data-config location and an
 * address-book version. Each field has a public getter and setter with no checks, so any field
 * never set stays false, 0 or null.
 */
package com.selmelia.wpchat.android.common;

public class VersionConfig {

    /** 更新结果 */
    private boolean success;
    /** 更新说明 */
    private String updateText;
    /** 更新apk地址 */
    private String apkUrl;
    /** 服务器版本号 */
    private int versionCode;
    /** 强制更新 */
    private boolean needForceUpdate;
    /** 更新配置信息 */
    private String dataConfigUrl;
    /** 通讯录版本号 */
    private int addressVersion;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * An unset versionCode reads as 0, which is below any positive version code, and the same
     * holds for addressVersion.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getAddressVersion() {
        return addressVersion;
    }

    public void setAddressVersion(int addressVersion) {
        this.addressVersion = addressVersion;
    }

    public boolean isNeedForceUpdate() {
        return needForceUpdate;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }

    public String getDataConfigUrl() {
        return dataConfigUrl;
    }

    public void setDataConfigUrl(String dataConfigUrl) {
        this.dataConfigUrl = dataConfigUrl;
    }

}
