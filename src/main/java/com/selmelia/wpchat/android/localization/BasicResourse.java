/*
 * Holds the default region id and app name that each edition class inherits or overrides.
 */
package com.selmelia.wpchat.android.localization;

/**
 * 本地资源基类
 *
 */
public class BasicResourse {

    /**
     * Protected, so a subclass can reassign these in its constructor and keep using the base
     * getters.
     */
    protected String REGION_ID = "999999";
    protected String APP_NAME = "答疑宝";

    public String getRegionId() {
        return this.REGION_ID;
    }

    public String getAppName() {
        return this.APP_NAME;
    }
}
