/*
 * Supplies region id 330200 and its own app name. The private fields hide BasicResourse's fields,
 * so overriding the getters is what returns these values.
 */
package com.selmelia.wpchat.android.localization.impl;

import com.selmelia.wpchat.android.localization.BasicResourse;

public class Nbrrt extends BasicResourse {

    private String REGION_ID = "330200";
    private String APP_NAME = "宁波人人通";

    @Override
    public String getRegionId() {
        return this.REGION_ID;
    }

    @Override
    public String getAppName() {
        return this.APP_NAME;
    }
}
