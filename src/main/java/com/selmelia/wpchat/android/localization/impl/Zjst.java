/*
 * Supplies region id 330000, which isZjstEdition compares against. The private fields hide the
 * base fields, so the overridden getters are what return these values.
 */
package com.selmelia.wpchat.android.localization.impl;

import com.selmelia.wpchat.android.localization.BasicResourse;

public class Zjst extends BasicResourse {

    private String REGION_ID = "330000";
    private String APP_NAME = "答疑宝";

    @Override
    public String getRegionId() {
        return this.REGION_ID;
    }

    @Override
    public String getAppName() {
        return this.APP_NAME;
    }
}
