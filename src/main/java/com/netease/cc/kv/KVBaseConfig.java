/*
 * Static helpers that read and write typed values in an MMKV store chosen by id. Every call looks
 * the store up again by id. Writes use commit, so they have finished when the method returns.
 */
package com.netease.cc.kv;

import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.Locale;

/**
 * 配置基类，按 id 读写 MMKV 存储 (与 LiveAppUtils 的 MMKV 调用同一存储)
 */
public class KVBaseConfig {

    private static SharedPreferences getPrefs(String id) {
        // MMKV implements SharedPreferences, so the standard editor API applies.
        return MMKV.mmkvWithID(id);
    }

    public static String formatKey(String pattern, Object... args) {
        // Locale.ENGLISH keeps digits ASCII whatever the device locale; for example,
        // formatKey("room_%d", 12) gives "room_12".
        return String.format(Locale.ENGLISH, pattern, args);
    }

    public static void clear(String id) {
        // Clears every key in that one store; stores with other ids are untouched.
        getPrefs(id).edit().clear().commit();
    }

    public static void remove(String id, String key) {
        getPrefs(id).edit().remove(key).commit();
    }

    public static void setString(String id, String key, String value) {
        getPrefs(id).edit().putString(key, value).commit();
    }

    public static String getString(String id, String key) {
        return getString(id, key, "");
    }

    public static String getString(String id, String key, String defaultValue) {
        return getPrefs(id).getString(key, defaultValue);
    }

    public static void setInt(String id, String key, int value) {
        getPrefs(id).edit().putInt(key, value).commit();
    }

    public static int getInt(String id, String key) {
        // A missing key reads as 0, which cannot be told apart from a stored 0; pass a different
        // default to tell them apart.
        return getInt(id, key, 0);
    }

    public static int getInt(String id, String key, int defaultValue) {
        return getPrefs(id).getInt(key, defaultValue);
    }

    public static void setLong(String id, String key, long value) {
        getPrefs(id).edit().putLong(key, value).commit();
    }

    public static long getLong(String id, String key, long defaultValue) {
        return getPrefs(id).getLong(key, defaultValue);
    }

    public static void setBoolean(String id, String key, boolean value) {
        getPrefs(id).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String id, String key, boolean defaultValue) {
        return getPrefs(id).getBoolean(key, defaultValue);
    }
}
