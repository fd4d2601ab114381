package com.netease.cc.common.config;

import app.live.helper.LiveAppUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;

public class OnlineDataConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.online_data";

    public static SharedPreferences getSharedPref() {
        return LiveAppUtils.getMmkvPrefs(ID);
    }

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static void setOnlineDataVersion(String key, String value, String dataValue) {
        // The stored key is built from both parts, so the same key with a different value is a
        // separate entry; "gift" with "2" and "gift" with "3" do not overwrite each other.
        KVBaseConfig.setString(ID, KVBaseConfig.formatKey("online_data_%s_%s", key, value), dataValue);
    }

    public static String getOnlineDataVersion(String key, String value, String defaultVersion) {
        return KVBaseConfig.getString(ID, KVBaseConfig.formatKey("online_data_%s_%s", key, value), defaultVersion);
    }

    public static void removeOnlineDataVersion(String key, String value) {
        KVBaseConfig.remove(ID, KVBaseConfig.formatKey("online_data_%s_%s", key, value));
    }

    public static String getOnlineDataVersion(String key, String value) {
        // Returns "" when no version is stored.
        return getOnlineDataVersion(key, value, "");
    }

    public static void setOnlineDataVersion(Context context, String key, String dataValue) {
        // The context argument is not used; the fixed string becomes the value part of the stored
        // key.
        setOnlineDataVersion(key, "1.0.9.2(440597)", dataValue);
    }

    public static String getOnlineDataVersion(Context context, String key) {
        return getOnlineDataVersion(key, "1.0.9.2(440597)");
    }

}
