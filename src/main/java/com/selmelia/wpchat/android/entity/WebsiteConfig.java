/*
 * Holds one region's settings for the website_config table: region id and name plus four service
 * addresses. An instance comes from the no-arg constructor and setters, or from a six-element
 * string array. toContentValues writes all six fields, getAllColumns lists the same six names, and
 * toString shows only the region name.
 */
package com.selmelia.wpchat.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 云平台地区配置信息<br/>
 * <p>
 */
public class WebsiteConfig implements Serializable {
    /**
     * Serialization version tag; changing it breaks reading earlier serialized configs.
     */
    private static final long serialVersionUID = -7408017994895858166L;

    /** 表名 **/
    public static final String TABLE_NAME = "website_config";
    /** 地区ID **/
    public static final String REGION_ID = "region_id";
    /** 地区名 **/
    public static final String REGION_NAME = "region_name";
    /** web服务地址 **/
    public static final String WEB_SERVER_URL = "web_server_url";
    /** 微信服务地址 **/
    public static final String WEIXIN_SERVER_URL = "weixin_server_url";
    /** 信用积分服务地址 **/
    public static final String CREDIT_SERVER_URL = "credit_server_url";
    /** 应用入口列表地址 **/
    public static final String ENTRY_SERVER_URL = "entry_server_url";

    /** 地区ID **/
    private String regionId;
    /** 地区名 **/
    private String regionName;
    /** web服务地址 **/
    private String webServerUrl;
    /** 微信服务地址 **/
    private String weixinServerUrl;
    /** 信用积分服务地址 **/
    private String creditServerUrl;
    /** 应用入口列表地址 **/
    private String entryServerUrl;

    public WebsiteConfig() {
        super();
    }

    /**
     * Reads a fixed order: index 0 region id, 1 region name, 2 web, 3 weixin, 4 credit and 5 entry
     * address. An array shorter than six throws ArrayIndexOutOfBoundsException, a null array
     * throws NullPointerException, and extra elements are ignored.
     */
    public WebsiteConfig(String[] ss) {
        regionId = ss[0];
        regionName = ss[1];
        webServerUrl = ss[2];
        weixinServerUrl = ss[3];
        creditServerUrl = ss[4];
        entryServerUrl = ss[5];
    }

    /**
     * Writes all six fields as strings; any field left null is written as null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(REGION_ID, regionId);
        values.put(REGION_NAME, regionName);
        values.put(WEB_SERVER_URL, webServerUrl);
        values.put(WEIXIN_SERVER_URL, weixinServerUrl);
        values.put(CREDIT_SERVER_URL, creditServerUrl);
        values.put(ENTRY_SERVER_URL, entryServerUrl);
        return values;
    }

    /**
     * Lists the columns in the same order in which the array constructor reads its elements, as a
     * new array on each call.
     */
    public static String[] getAllColumns() {
        return new String[] { REGION_ID, REGION_NAME, WEB_SERVER_URL, WEIXIN_SERVER_URL, CREDIT_SERVER_URL,
                ENTRY_SERVER_URL };
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public String getWeixinServerUrl() {
        return weixinServerUrl;
    }

    public void setWeixinServerUrl(String weixinServerUrl) {
        this.weixinServerUrl = weixinServerUrl;
    }

    public String getCreditServerUrl() {
        return creditServerUrl;
    }

    public void setCreditServerUrl(String creditServerUrl) {
        this.creditServerUrl = creditServerUrl;
    }

    public String getEntryServerUrl() {
        return entryServerUrl;
    }

    public void setEntryServerUrl(String entryServerUrl) {
        this.entryServerUrl = entryServerUrl;
    }

    /**
     * Returns regionName alone, or null if it was never set, so anything that renders this object
     * as text shows just the name.
     */
    @Override
    public String toString() {
        return regionName;
    }
}
