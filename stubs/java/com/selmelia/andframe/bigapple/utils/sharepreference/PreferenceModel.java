// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/** The app's default SharedPreferences, typed by Types. */
public class PreferenceModel {

    private static PreferenceModel instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceModel instance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PreferenceModel(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored value (Boolean, String or Integer as type says), or defaultValue when absent. */
    public Object getSystemProperties(String key, Object defaultValue, Types type) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        switch (type) {
        case BOOLEAN:
            return preferences.getBoolean(key, false);
        case INTEGER:
            return preferences.getInt(key, 0);
        default:
            return preferences.getString(key, null);
        }
    }

    /** Stores value as type says; a null value removes the key. */
    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            switch (type) {
            case BOOLEAN:
                editor.putBoolean(key, (Boolean) value);
                break;
            case INTEGER:
                editor.putInt(key, (Integer) value);
                break;
            default:
                editor.putString(key, value.toString());
            }
        }
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
