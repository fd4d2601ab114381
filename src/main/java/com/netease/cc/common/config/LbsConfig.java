/*
 * Caches two LBS values, an IP-info string under "ipinfo" and an int result under "result", in
 * their own namespace. Each value has a setter, a remover and a getter with an optional default.
 */
package com.netease.cc.common.config;

import app.live.helper.LiveAppUtils;

import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;

/**
 * LBS缓存配置，用于缓存IPInfo和LBSResult
 */
public class LbsConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.lbsconfig";

    /**
     * Gives direct access by passing the same ID to LiveAppUtils.getMmkvPrefs.
     */
    public static SharedPreferences getSharedPref() {
        return LiveAppUtils.getMmkvPrefs(ID);
    }

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    public static void setLbsIpInfo(String value) {
        KVBaseConfig.setString(ID, "ipinfo", value);
    }

    public static String getLbsIpInfo() {
        // The no-argument getter uses "" as the default, just as getLbsResult() below uses 0.
        return getLbsIpInfo("");
    }

    public static void removeLbsIpInfo() {
        KVBaseConfig.remove(ID, "ipinfo");
    }

    public static void setLbsResult(int result) {
        // Stored as an int; after removeLbsResult the getter returns the caller's default.
        KVBaseConfig.setInt(ID, "result", result);
    }

    public static int getLbsResult() {
        return getLbsResult(0);
    }

    public static void removeLbsResult() {
        KVBaseConfig.remove(ID, "result");
    }

    public static String getLbsIpInfo(String defaultIpInfo) {
        return KVBaseConfig.getString(ID, "ipinfo", defaultIpInfo);
    }

    public static int getLbsResult(int defaultResult) {
        return KVBaseConfig.getInt(ID, "result", defaultResult);
    }

}
