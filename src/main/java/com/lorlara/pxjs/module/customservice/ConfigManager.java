/*
 * Lazily created singleton that stores and reads plain strings in the app's default
 * SharedPreferences, keeping only the application context in a static field.
 */
package com.lorlara.pxjs.module.customservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfigManager {

    private static ConfigManager configManger;
    private static Context mContext;

    public static ConfigManager getInstance(Context mContext) {
        if (configManger == null)
            configManger = new ConfigManager(mContext);
        return configManger;
    }

    private ConfigManager(Context mContext) {
        // Taking the application context means the static singleton does not keep a passed-in
        // Activity alive.
        this.mContext = mContext.getApplicationContext();
    }


    private SharedPreferences getMySharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public boolean setString(String key, String string) {
        // commit writes synchronously and returns whether the write succeeded.
        return getMySharedPreferences().edit().putString(key, string).commit();
    }

    public String getString(String key) {
        // A key that was never written returns an empty string, not null.
        return getMySharedPreferences().getString(key, "");
    }
}
