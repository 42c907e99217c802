/*
 * Reads and writes a few app settings in the private "setting" preferences file through one shared
 * editor, saving each change with apply. When a key is unset, notifications default to on, first
 * launch to true, the phone number to null and the ad value to 5.
 */
package com.melvoro.apps.sedsed.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public Boolean isNotificationEnabled() {
        return preferences.getBoolean("noti", true);
    }

    public void setNotificationEnabled(Boolean val) {
        editor.putBoolean("noti", val);
        editor.apply();
    }

    public void setPhoneNumber(String input) {
        editor.putString("phoneNumber", input).apply();
    }

    public void setFirstLaunch(boolean input) {
        editor.putBoolean("first", input).apply();
    }

    public String getPhoneNumber() {
        return preferences.getString("phoneNumber", null);
    }


    public boolean isFirstLaunch() {
        return preferences.getBoolean("first", true);
    }


    /**
     * This class never writes "ad_value", so the result stays 5 until that key is stored in the
     * "setting" file.
     */
    public int getAdValue() {
        return preferences.getInt("ad_value", 5);
    }
}
