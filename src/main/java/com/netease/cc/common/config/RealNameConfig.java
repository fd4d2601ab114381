/*
 * Keeps real-name verification state as individual keys in one namespace. The keys cover the auth
 * info, the auth and adult status codes, a face-detect limit flag, the last entered info and
 * wallet data. clear() removes all of these at once.
 */
package com.netease.cc.common.config;

import app.live.helper.LiveAppUtils;

import com.netease.cc.kv.KVBaseConfig;

/**
 * 主播实名认证缓存配置
 */
public class RealNameConfig extends KVBaseConfig {

    public static final String ID = "com.netease.cc.mobile.realname.configuration";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    /**
     * authInfo and lastInputAuthInfo are separate keys, so saving one does not change the other.
     */
    public static void setAuthInfo(String authInfo) {
        KVBaseConfig.setString(ID, "authInfo", authInfo);
    }

    public static String getAuthInfo() {
        return KVBaseConfig.getString(ID, "authInfo", "");
    }

    public static void setAuthStatus(int status) {
        KVBaseConfig.setInt(ID, "authStatus", status);
    }

    public static int getAuthStatus() {
        // An unset auth status reads as 0.
        return KVBaseConfig.getInt(ID, "authStatus", 0);
    }

    public static void setAdultStatus(int status) {
        KVBaseConfig.setInt(ID, "adultStatus", status);
    }

    public static int getAdultStatus() {
        // An unset adult status reads as -1 instead of 0, so "never saved" can be told apart from
        // a stored 0.
        return KVBaseConfig.getInt(ID, "adultStatus", -1);
    }

    public static void setFaceDetectTooMuch(boolean detectTooMuch) {
        // Written through LiveAppUtils and read back through KVBaseConfig.getBoolean under the
        // same ID and key, defaulting to false.
        LiveAppUtils.saveMmkvBoolean(ID, "faceDetectTooMuch", detectTooMuch);
    }

    public static boolean getFaceDetectTooMuch() {
        return KVBaseConfig.getBoolean(ID, "faceDetectTooMuch", false);
    }

    public static void setAuthLastInputAuthInfo(String authInfo) {
        KVBaseConfig.setString(ID, "lastInputAuthInfo", authInfo);
    }

    public static String getAuthLastInputAuthInfo() {
        return KVBaseConfig.getString(ID, "lastInputAuthInfo", "");
    }

    public static void setAuthWalletData(String walletData) {
        KVBaseConfig.setString(ID, "authWalletData", walletData);
    }

    public static String getAuthWalletData() {
        // Returns "" both when nothing was saved and after removeAuthWalletData.
        return KVBaseConfig.getString(ID, "authWalletData", "");
    }

    public static void removeAuthWalletData() {
        KVBaseConfig.remove(ID, "authWalletData");
    }
}
