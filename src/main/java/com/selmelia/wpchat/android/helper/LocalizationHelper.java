/*
 * Picks the edition resource class once, by the custom edition name from ApplicationConfigHelper,
 * and serves its region id and app name to the rest of the app.
 */
package com.selmelia.wpchat.android.helper;

import android.util.Log;

import com.selmelia.wpchat.android.localization.BasicResourse;
import com.selmelia.wpchat.android.localization.impl.Common;

/**
 * 定制版助手
 *
 */
public abstract class LocalizationHelper {

    private static BasicResourse localRourse = null;

    static {
        String className = ApplicationConfigHelper.getCustomEdition();

        Class<? extends BasicResourse> localClass = null;

        try {
            // Adds the impl package to the edition name, so edition "Nbrrt" loads impl.Nbrrt; the
            // name must match the class name exactly, case included.
            localClass = (Class<? extends BasicResourse>) Class.forName("com.selmelia.wpchat.android.localization.impl." + className);
            Log.i(LocalizationHelper.class.getName(), "本地资源类为：com.selmelia.wpchat.android.localization.impl." + className);
        } catch (ClassNotFoundException e) {
            Log.i("LocalizationHelper", className + " not founded, use Jxhl as default");
            // Unknown edition names fall back to Common, which returns BasicResourse's defaults.
            localClass = Common.class;
        }

        try {
            localRourse = localClass.newInstance();
        } catch (Exception e) {
            Log.e("LocalizationHelper", "", e);
        }
    }

    private LocalizationHelper() {
    }

    public static String getRegionId() {
        return localRourse.getRegionId();
    }

    public static String getAppName() {
        return localRourse.getAppName();
    }
}
