/*
 * Provides string lookups in the "online_data_json_table" namespace, where a missing key reads as
 * "". getSharedPref hands the same ID to LiveAppUtils.getMmkvPrefs for direct access.
 */
package com.netease.cc.common.config;

import app.live.helper.LiveAppUtils;

import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;

public class JsonTableConfig extends KVBaseConfig {

    public static final String ID = "online_data_json_table";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static SharedPreferences getSharedPref() {
        return LiveAppUtils.getMmkvPrefs(ID);
    }

    public static final String getValue(String key) {
        return KVBaseConfig.getString(ID, key, "");
    }
}
