/*
 * Keeps arbitrary online app settings as strings keyed by caller-chosen names. Typed readers parse
 * those strings into booleans and ints with caller defaults. clearDBValue wipes both this
 * namespace and OnlineDataConfig's.
 */
package com.netease.cc.common.config;

import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;

import android.content.SharedPreferences;

import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;

public class OnlineAppConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.config.online_app";
    public static final String TAG = "OnlineAppConfig";

    public static SharedPreferences getSharedPref() {
        return LiveAppUtils.getMmkvPrefs(ID);
    }

    public static void setDBValue(String key, String value) {
        KVBaseConfig.setString(ID, key, value);
    }

    public static String getDBValue(String key) {
        return getDBValue(key, "");
    }

    public static String getDBValue(String key, String defaultValue) {
        // A missing key returns defaultValue, but a stored empty string is returned as "".
        String value = KVBaseConfig.getString(ID, key, defaultValue);
        return value;
    }

    public static boolean getBooleanValue(String key, boolean defaultState) {
        // Booleans are stored as "1" or "0", and the default is converted to that form first, so a
        // missing key with defaultState true reads as "1" and gives true. Any other stored text,
        // such as "true", gives false.
        return "1".equals(getDBValue(key, defaultState ? "1" : "0"));
    }

    public static int getIntValue(String key, int defaultValue) {
        String value = getDBValue(key);
        // A missing key or a stored empty string is logged as a warning and returns defaultValue.
        if (StringUtils.isEmpty(value)) {
            String log = StringUtils.format("getIntValue() key:%s value is empty, and use default:%d", key, defaultValue);
            Log.w(TAG, log, true);
            return defaultValue;
        } else {
            // A non-empty value is parsed with defaultValue passed to StringUtils.toInt as its
            // fallback.
            return StringUtils.toInt(value, defaultValue);
        }
    }

    /**
     * Clears OnlineDataConfig before this namespace; calling clear() alone leaves the online data
     * versions in place.
     */
    public static void clearDBValue() {
        OnlineDataConfig.clear();//清理在线数据配置
        OnlineAppConfig.clear();//清除配置
    }

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

}
