/*
 * Keeps one row of server addresses per region in the website_config table. Whole-table clears,
 * batch inserts and per-region updates write through the BasicDao2 helpers. The reads load every
 * row and turn it into an entity with MMultiRowMapper. The map view re-keys that same list by
 * region id. Updates only change rows that already exist, so a region must be inserted before it
 * can be modified.
 */
package com.selmelia.wpchat.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.wpchat.android.entity.WebsiteConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云服务配置表
 */
public class WebsiteConfigDao extends BasicDao2 {

    public WebsiteConfigDao(Context context) {

    }

    /**
     * 清除
     */
    public void removeAllWebsiteConfigs() {
        // A null where clause and null arguments match every row, so the whole table is emptied.
        delete("website_config", null, null);
    }

    public void addWebsiteConfigs(WebsiteConfig... configs) {
        // Null or empty input returns at once, so no database call is made.
        if (configs == null || configs.length == 0) {
            return;
        }

        List<ContentValues> datas = new ArrayList<ContentValues>();
        for (WebsiteConfig websiteConfig : configs) {
            // Each entity builds its own column values, and all of them are written in one
            // insertBatch call.
            datas.add(websiteConfig.toContentValues());
        }

        insertBatch("website_config", null, datas);
    }

    /**
     * 修改省平台网址配置，以地区为关键字
     * 
     * @param configs
     */
    public void mdoifyWebsiteConfigs(WebsiteConfig... configs) {
        if (configs == null || configs.length == 0) {
            return;
        }

        for (WebsiteConfig websiteConfig : configs) {
            ContentValues values = websiteConfig.toContentValues();
            // The region id is taken out of the values so it serves only as the match key and is
            // never rewritten. A config whose region has no row changes nothing, because only an
            // update is run.
            values.remove("region_id");
            update("website_config", values, "region_id=?",
                    new String[] { websiteConfig.getRegionId() });
        }

    }

    /**
     * 获取所有的省平台网址配置信息
     * 
     * @return
     */
    public List<WebsiteConfig> getAllWebsiteConfigs() {
        return query("website_config", WebsiteConfig.getAllColumns(), null, null, null,
                null, null, new MMultiRowMapper());
    }

    /**
     * 获取所有的省平台网址配置信息, 以地区为关键字
     * 
     * @return
     */
    public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
        Map<String, WebsiteConfig> regionId2WebsiteConfigMap = new HashMap<String, WebsiteConfig>();
        List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
        // Null rows are skipped. If two rows share a region id, the later one in the list replaces
        // the earlier one in the map.
        for (WebsiteConfig websiteConfig : websiteConfigList) {
            if (null != websiteConfig) {
                regionId2WebsiteConfigMap.put(websiteConfig.getRegionId(), websiteConfig);
            }
        }

        return regionId2WebsiteConfigMap;
    }

    private class MMultiRowMapper implements MultiRowMapper<WebsiteConfig> {

        public WebsiteConfig mapRow(Cursor cursor, int rowNum) throws SQLException {
            WebsiteConfig websiteConfig = new WebsiteConfig();
            // Each field is read by column name, so the order of the projected columns does not
            // matter.
            String regionId = cursor.getString(cursor.getColumnIndex("region_id"));
            websiteConfig.setRegionId(regionId);
            websiteConfig.setRegionName(cursor.getString(cursor
                    .getColumnIndex("region_name")));
            websiteConfig.setWebServerUrl(cursor.getString(cursor
                    .getColumnIndex("web_server_url")));
            websiteConfig.setWeixinServerUrl(cursor.getString(cursor
                    .getColumnIndex("weixin_server_url")));
            websiteConfig.setCreditServerUrl(cursor.getString(cursor
                    .getColumnIndex("credit_server_url")));
            websiteConfig.setEntryServerUrl(cursor.getString(cursor
                    .getColumnIndex("entry_server_url")));
            return websiteConfig;
        }
    }
}
