/*
 * Wraps a website configuration DAO behind one shared instance. Each instance call overwrites the
 * stored context, and every method builds a fresh DAO from whichever context was set last. Through
 * that DAO it reads, clears and adds configurations, and it looks one up by region id.
 */
package com.selmelia.wpchat.android.model;

import android.content.Context;

import com.selmelia.wpchat.android.db.WebsiteConfigDao;
import com.selmelia.wpchat.android.entity.WebsiteConfig;

import java.util.List;

public class WebsiteConfigModel {
    private static final WebsiteConfigModel websiteConfigModel = new WebsiteConfigModel();

    private WebsiteConfigModel() {}

    private Context context;

    public static WebsiteConfigModel instance(final Context context) {
        websiteConfigModel.context = context;
        return websiteConfigModel;
    }

    public List<WebsiteConfig> getAllWebsiteConfigs() {
        WebsiteConfigDao websiteConfigDaoAdapter = new WebsiteConfigDao(context);
        List<WebsiteConfig> websiteConfigs = websiteConfigDaoAdapter.getAllWebsiteConfigs();
        return websiteConfigs;
    }

    /**
     * Fetches the full list from the DAO on every call and returns the first entry whose region id
     * equals the argument; a null id or no match gives null.
     */
    public WebsiteConfig getWebsiteConfig(String regionId) {
        if(regionId != null){
            List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
            WebsiteConfig config = null;
            for (int i = 0, len = websiteConfigList.size(); i < len; i++) {
                if(regionId.equals(websiteConfigList.get(i).getRegionId())){
                    return websiteConfigList.get(i);
                }
            }
            return config;
        }
        else{
            return null;
        }
    }

    public void removeAllWebsiteConfigs() {
        WebsiteConfigDao websiteConfigDaoAdapter = new WebsiteConfigDao(context);
        websiteConfigDaoAdapter.removeAllWebsiteConfigs();
    }

    /**
     * Passes the varargs array straight to the DAO; with no arguments the DAO receives an empty
     * array.
     */
    public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
        WebsiteConfigDao websiteConfigDaoAdapter = new WebsiteConfigDao(context);
        websiteConfigDaoAdapter.addWebsiteConfigs(websiteConfigs);
    }


}
