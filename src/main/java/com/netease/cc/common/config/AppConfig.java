/*
 * Holds typed getters and setters for the anchor-side settings. Most values live in the
 * KVBaseConfig namespace ID, and booleans are written through LiveAppUtils.saveMmkvBoolean but
 * read back through KVBaseConfig.getBoolean under the same ID and key. The device UUID is kept in
 * a separate namespace, so clear() does not remove it. Debug TCP and HTTP overrides live in a
 * multi-process SharedPreferences file named "com.netease.cc.app.setting", which is also outside
 * clear().
 */
package com.netease.cc.common.config;

import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.cc.kv.KVBaseConfig;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.util.UUID;

/**
 * 主播端配置
 *
 */
@SuppressLint("ApplySharedPref")
public class AppConfig extends KVBaseConfig {
    public static String TAG = "AppConfig";

    /**
     * Namespace shared by every KVBaseConfig call in this class; clear() wipes all of these keys
     * at once.
     */
    public static final String ID = "com.netease.ccrecordlivesdk.app.setting";

    /**
     * Not final, and its text matches the start of the "online_data_%s_%s" pattern used by
     * OnlineDataConfig.
     */
    public static String ONLINE_DATA_PREFIX = "online_data_";

    public static void clear() {
        KVBaseConfig.clear(ID);
    }

    /**
     * 保存系统Gpu渲染器
     *
     * @param value 系统Gpu渲染器名称
     */
    public static void setSystemGpuRenderer(String value) {
        // Stored as given under "gpu_renderer"; the getter returns "" until a value is saved.
        KVBaseConfig.setString(ID, "gpu_renderer", value);
    }

    /**
     * 获取系统Gpu渲染器
     */
    public static String getSystemGpuRenderer() {
        return KVBaseConfig.getString(ID, "gpu_renderer", "");
    }

    /**
     * Takes a fast, unsynchronized read first and only enters the synchronized generator when the
     * stored ID is empty.
     */
    public static String getDeviceRandomUUID() {
        // This namespace differs from ID, so clear() leaves the device UUID in place and it
        // survives a settings reset.
        String OLDID = "com.netease.ccgroomsdk.push";
        String retDeviceUUID = KVBaseConfig.getString(OLDID, "device_UUID", "");
        if (StringUtils.isEmpty(retDeviceUUID)) {
            retDeviceUUID = generateDeviceRandomUUID();//生成UUID
        }
        return retDeviceUUID;
    }

    /**
     * Synchronized on AppConfig.class and re-reads the stored value, so two threads racing on
     * first use both get the one ID written by whichever enters first.
     */
    public static synchronized String generateDeviceRandomUUID() {
        String OLDID = "com.netease.ccgroomsdk.push";
        String strDeviceUUID = KVBaseConfig.getString(OLDID, "device_UUID", "");
        if (StringUtils.isNotEmpty(strDeviceUUID)) {
            return strDeviceUUID;//if have, return
        }

        // The new value is persisted before it is returned, so later calls read it back instead of
        // generating again.
        String curRandom = getRandomUUID();
        KVBaseConfig.setString(OLDID, "device_UUID", curRandom);
        return curRandom;
    }

    public static String getRandomUUID() {
        // Drops the dashes from the 36-character UUID and keeps the first 15 of its 32 hex
        // characters. For example, "123e4567-e89b-42d3-..." becomes "123e4567e89b42d". Index 12 of
        // the dashless string is the version digit, which is always 4 for random UUIDs, so that
        // position inside the kept prefix is fixed.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 15);
    }

    public static String getDeviceSN() {
        // getDeviceSN prepends "3" and getDeviceMAC prepends "1" to the same stored ID. Both
        // results are 16 characters long and differ only in their first character.
        return "3" + getDeviceRandomUUID();
    }

    public static String getDeviceMAC() {
        return "1" + getDeviceRandomUUID();
    }

    /**
     * 获取多进程模式的SharedPreferences
     *
     * @param context 上下文
     * @param name 要获取的数据对应的名称
     * @return SharedPreferences
     */
    public static SharedPreferences getMultiProcessSharedPref(Context context, String name) {
        // Goes through the application context, so any Context argument yields the same named
        // preferences file. This store is separate from KVBaseConfig.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static String getDebugTcpConnectIp(Context context) {
        // An empty default means no debug TCP host has been set.
        return getMultiProcessSharedPref(context, "com.netease.cc.app.setting").getString("debugTcpConnectIp", "");
    }

    public static void setDebugTcpConnectIp(Context context, String ip) {
        // apply() writes asynchronously, so the value is visible in memory at once but may not be
        // on disk yet.
        getMultiProcessSharedPref(context, "com.netease.cc.app.setting").edit().putString("debugTcpConnectIp", ip).apply();
    }

    public static int getDebugTcpConnectPort(Context context) {
        // A default of 0 makes isOpenDebugTcpConnect false until a positive port is saved.
        return getMultiProcessSharedPref(context, "com.netease.cc.app.setting").getInt("debugTcpConnectPort", 0);
    }

    public static void setDebugTcpConnectPort(Context context, int port) {
        getMultiProcessSharedPref(context, "com.netease.cc.app.setting").edit().putInt("debugTcpConnectPort", port).apply();
    }

    public static boolean isOpenDebugTcpConnect(Context context) {
        String ip = getDebugTcpConnectIp(context);
        int port = getDebugTcpConnectPort(context);
        return StringUtils.isNotEmpty(ip) && StringUtils.isIpAddress(ip) && port > 0;
    }

    /**
     * 调试用 http 服务地址 (如 http://127.0.0.1:8080)；非空时 HttpClient 把占位域名 (*.example) 与内网/测试网段地址的请求发往此地址
     */
    public static String getDebugHttpHost(Context context) {
        // Returns "" when no host is saved.
        return getMultiProcessSharedPref(context, "com.netease.cc.app.setting").getString("debugHttpHost", "");
    }

    public static void setDebugHttpHost(Context context, String host) {
        getMultiProcessSharedPref(context, "com.netease.cc.app.setting").edit().putString("debugHttpHost", host).apply();
    }

    public static void setClientIp(String ip) {
        KVBaseConfig.setString(ID, "client_ip", ip);
    }

    public static String getClientIp() {
        return KVBaseConfig.getString(ID, "client_ip", "");
    }

    public static boolean getOnlineLogReportState() {
        // Defaults to true, so log reporting is on until it is explicitly saved as false.
        return KVBaseConfig.getBoolean(ID, "online_log_report_switch", true);
    }

    public static void setOnlineLogReportState(boolean open) {
        LiveAppUtils.saveMmkvBoolean(ID, "online_log_report_switch", open);
    }

    public static String getCcToken() {
        return KVBaseConfig.getString(ID, "key_cc_token", "");
    }

    public static void setCcToken(String key) {
        KVBaseConfig.setString(ID, "key_cc_token", key);
    }

    public static void setDefaultLiveQuality(LiveInfoManager.LiveQuality quality) {
        // Saves the int code that LiveInfoManager maps the quality to, not the enum itself.
        KVBaseConfig.setInt(ID, "key_default_live_quality", LiveInfoManager.getInstance().qualityToCode(quality));
    }

    public static LiveInfoManager.LiveQuality getDefaultLiveQuality() {
        // When nothing is saved, the fallback is the manager's current quality code, so an unset
        // default reads back as the current quality.
        int code = KVBaseConfig.getInt(ID, "key_default_live_quality", LiveInfoManager.getInstance().getCurrentQualityCode());
        return LiveInfoManager.getInstance().qualityFromCode(code);
    }

    public static void setCrashLogFlag(boolean hasCrashLog) {
        // Writes "has_crash_log_flag", the same key that setHasCrashLogFlag writes, so the two
        // setters are interchangeable.
        LiveAppUtils.saveMmkvBoolean(ID, "has_crash_log_flag", hasCrashLog);
    }

    public static boolean getCrashLogFlag() {
        // Reads the same key as getHasCrashLogFlag; both default to false.
        return KVBaseConfig.getBoolean(ID, "has_crash_log_flag", false);
    }

    public static void setCrashTime(String value) {
        // The crash time is kept as the caller's string, and the getter returns "" when none is
        // saved.
        KVBaseConfig.setString(ID, "last_crash_time", value);
    }

    public static String getCrashTime() {
        return KVBaseConfig.getString(ID, "last_crash_time", "");
    }

    public static boolean getHasCrashLogFlag() {
        return KVBaseConfig.getBoolean(ID, "has_crash_log_flag", false);
    }

    public static void setHasCrashLogFlag(boolean hasCrashLogFlag) {
        LiveAppUtils.saveMmkvBoolean(ID, "has_crash_log_flag", hasCrashLogFlag);
    }

    public static boolean getHasRejectStoragePermissionNoAgain() {
        // These "denied, don't ask again" flags default to false, meaning the user has not refused
        // permanently.
        return KVBaseConfig.getBoolean(ID, "key_permission_storage_denied_no_ask", false);
    }

    public static void setHasRejectStoragePermissionNoAgain(boolean reject) {
        LiveAppUtils.saveMmkvBoolean(ID, "key_permission_storage_denied_no_ask", reject);
    }

    public static boolean getHasRejectReadPhonePermissionNoAgain() {
        return KVBaseConfig.getBoolean(ID, "key_permission_read_phone_denied_no_ask", false);
    }

    public static void setHasRejectReadPhonePermissionNoAgain(boolean reject) {
        LiveAppUtils.saveMmkvBoolean(ID, "key_permission_read_phone_denied_no_ask", reject);
    }

    public static boolean getHasCheckFloatWindowPermission() {
        return KVBaseConfig.getBoolean(ID, "has_check_floatwindow_permission", false);
    }

    public static void setHasCheckFloatWindowPermission(boolean checked) {
        LiveAppUtils.saveMmkvBoolean(ID, "has_check_floatwindow_permission", checked);
    }

    /**
     * The permission-granted flags below are only written here; this class has no getters for
     * them.
     */
    public static void setCameraPermissionsApplySuccess(boolean isSuccess) {
        LiveAppUtils.saveMmkvBoolean(ID, "camera_permissions_apply_success", isSuccess);
    }

    public static void setMicPermissionsApplySuccess(boolean isSuccess) {
        LiveAppUtils.saveMmkvBoolean(ID, "mic_permissions_apply_success", isSuccess);
    }

    public static void setStoragePermissionsApplySuccess(boolean isSuccess) {
        LiveAppUtils.saveMmkvBoolean(ID, "storage_permissions_apply_success", isSuccess);
    }

    public static void setPhoneStatePermissionsApplySuccess(boolean isSuccess) {
        LiveAppUtils.saveMmkvBoolean(ID, "phone_state_permissions_apply_success", isSuccess);
    }

    public static void setCalendarPermissionsApplySuccess(boolean isSuccess) {
        LiveAppUtils.saveMmkvBoolean(ID, "calendar_permissions_apply_success", isSuccess);
    }

    public static void setLocationPermissionsApplySuccess(boolean isSuccess) {
        LiveAppUtils.saveMmkvBoolean(ID, "location_permissions_apply_success", isSuccess);
    }


    //-------签约--------------------------------------------------------------------------------------
    public static void setSignedForSignAgreement(boolean signedForSignAgreement) {
        // The three sign-agreement flags are separate keys, each written, removed and read on its
        // own.
        LiveAppUtils.saveMmkvBoolean(ID, "key_signed_for_sign_agreement", signedForSignAgreement);
    }

    public static void setUpgradeForSignAgreement(boolean upgradeForSignAgreement) {
        LiveAppUtils.saveMmkvBoolean(ID, "key_upgrade_for_sign_agreement", upgradeForSignAgreement);
    }

    public static void setCanLiveForSignAgreement(boolean canLiveForSignAgreement) {
        LiveAppUtils.saveMmkvBoolean(ID, "key_can_live_for_sign_agreement", canLiveForSignAgreement);
    }

    public static void removeSignedForSignAgreement() {
        // After a remove, the getters return whatever default the caller passes.
        KVBaseConfig.remove(ID, "key_signed_for_sign_agreement");
    }

    public static void removeUpgradeForSignAgreement() {
        KVBaseConfig.remove(ID, "key_upgrade_for_sign_agreement");
    }

    public static void removeCanLiveForSignAgreement() {
        KVBaseConfig.remove(ID, "key_can_live_for_sign_agreement");
    }

    public static boolean getSignedForSignAgreement() {
        // The no-argument getters fall back to false when the key is missing.
        return getSignedForSignAgreement(false);
    }

    public static boolean getUpgradeForSignAgreement() {
        return getUpgradeForSignAgreement(false);
    }

    public static boolean getCanLiveForSignAgreement() {
        return getCanLiveForSignAgreement(false);
    }

    public static boolean getSignedForSignAgreement(boolean defaultValue) {
        return KVBaseConfig.getBoolean(ID, "key_signed_for_sign_agreement", defaultValue);
    }

    public static boolean getUpgradeForSignAgreement(boolean defaultValue) {
        return KVBaseConfig.getBoolean(ID, "key_upgrade_for_sign_agreement", defaultValue);
    }

    public static boolean getCanLiveForSignAgreement(boolean defaultValue) {
        return KVBaseConfig.getBoolean(ID, "key_can_live_for_sign_agreement", defaultValue);
    }
}
