/*
 * Static helpers that read device and app facts from Android system services: fixed build and
 * version values, telephony identifiers, a device ID, foreground and activity state, screen size,
 * CPU maximum frequency and running services. getDeviceId chooses its source through GaidHelper.
 * Without the com.google.android.gms package it uses the IMEI. With that package it uses the value
 * cached in GaidHelper.prefs. Both paths fall back to ANDROID_ID. isAppForeground reuses
 * getTopActivity below API 21, and apart from getDeviceId reading GaidHelper.prefs the methods
 * keep no state between calls.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.netease.cc.common.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.common.base.module.util.StringUtils;

public class DeviceInfo {

    /**
     * Equals the number in parentheses of the version literal used in getAppVersion.
     */
    public static int getBuildCode() {
        return 440597;
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";

        appVersion = "1.0.9.2(440597)";
        int index = appVersion.indexOf("(");

        if (index > 0) {
            appVersion = appVersion.substring(0, index);
        }

        return appVersion;
    }

    /**
     * 获取设备IMSI
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imsi = "";
        try {
            // getSubscriberId can throw a SecurityException without phone-state permission, and a
            // null TelephonyManager also throws here; both leave the result as an empty string,
            // while the call itself may still return null.
            imsi = telMgr.getSubscriberId();
        } catch (Throwable e) {
            Log.w("DeviceInfo", "获取IMSI异常", e);
        }

        return imsi;
    }

    /**
     * 获取AndroidID
     */
    public static String getAndroidId(Context context) {
        // The same secure-settings value is the fallback used by getDeviceId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static ComponentName getTopActivity(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Asks for at most one task, the front one; null is returned when the service is
            // unavailable or the list is empty.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);

            if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
                ComponentName cn = runningTaskInfo.get(0).topActivity;
                return cn;
            } else {
                return null;

            }
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {

        String uid = "";

        // A null context gives this fixed marker string rather than "-2".
        if (context == null) {
            CLog.w("DeviceInfo", "context is null");
            return "unknown_activity_Notcreate_or_Notset";
        }
        try {
            // Without the com.google.android.gms package the IMEI is tried first; with it the
            // value cached in GaidHelper.prefs is used instead.
            if (!GaidHelper.isGmsAvailable(context)) {
                try {
                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        uid = tm.getDeviceId();
                    }
                } catch (Exception e) {
                    CLog.w("DeviceInfo", "cannot get imei");
                }
                // Reached with uid empty when getDeviceId threw, returned nothing, or the
                // TelephonyManager was null.
                if (StringUtils.isEmpty(uid)) {
                    CLog.w("DeviceInfo", "getUnisdkDeviceId imei = null");
                    uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                String gaid = null;
                // prefs starts null, in which case gaid stays null and ANDROID_ID is read instead.
                if (GaidHelper.prefs != null) {
                    gaid = GaidHelper.prefs.getString("gaid_cached", null);
                }
                if (TextUtils.isEmpty(gaid)) {
                    CLog.w("DeviceInfo", "getUnisdkDeviceId gaid = null");
                    uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    uid = gaid;
                }
            }
        } catch (Throwable e) {
            // Anything thrown in the branches above is logged and uid keeps its last assigned
            // value.
            CLog.e("DeviceInfo", e);
        }
        // An empty result becomes "-2".
        return StringUtils.isEmpty(uid) ? "-2" : uid;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 当前进程是否在前台运行
     */
    public static boolean isAppForeground(Context context) {
        if (context == null) {
            Log.e("DeviceInfo", "#isForegroundRunning(context) context can't be null !");
            return false;
        }

        boolean isRunningForeground = false;
        // Below API 21 the package of the top task's activity is compared; from 21 on, running
        // processes are scanned for one at IMPORTANCE_FOREGROUND whose process name is contained
        // in the package name, so a process "x.y:push" for package "x.y" does not match.
        if (Build.VERSION.SDK_INT < 21) {
            String packageName = context.getPackageName();
            ComponentName componentInfo = getTopActivity(context);
            if (packageName.equals(componentInfo != null ? componentInfo.getPackageName() : "")) {
                isRunningForeground = true;
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

            if (appProcesses != null && appProcesses.size() > 0) {
                String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess != null && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (packageName.contains(appProcess.processName)) {
                            isRunningForeground = true;
                            break;
                        }
                    }
                }
            }
        }
        return isRunningForeground;
    }

    public static boolean isActivityDestroyed(Context activityContext) {
        // A null context counts as destroyed; a Context that is not an Activity is never reported
        // destroyed.
        if (activityContext == null) {
            return true;
        }

        boolean destroyed = false;
        if (activityContext instanceof Activity) {
            Activity activity = (Activity) activityContext;
            // isFinishing also catches an activity that is closing but not yet destroyed.
            destroyed = activity.isFinishing() || activity.isDestroyed();
        }

        return destroyed;
    }

    /**
     * 获取设备CPU最大频率
     */
    public static String getCpuMaxFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            // Reads cpu0's cpuinfo_max_freq through cat; the kernel reports this value in kHz.
            String[] args = {"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            // Read in 24-byte chunks; the trim at the end removes whitespace and the zero bytes
            // that fill unused buffer space.
            byte[] re = new byte[24];
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            CLog.e("DeviceInfo", ex.toString());
            // Any IOException, such as cat failing to start, yields "N/A".
            result = "N/A";
        }
        return result.trim();
    }

    public static int getScreenWidth(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Fills outMetrics with the default display's current size in pixels; getScreenHeight
        // below does the same lookup for the height.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * True only for the landscape requested orientations 0, 6 and 8 (landscape, sensor landscape
     * and reverse landscape).
     */
    public static boolean isLandscapeOrientation(int orientation) {
        return orientation == 0 || orientation == 8 || orientation == 6;
    }

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 200 running services are listed; from API 26 the system returns only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(200);
        if (servicesList.size() <= 0) {
            return false;
        }

        boolean isRunning = false;
        for (int i = 0; i < servicesList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = servicesList.get(i);
            // Matches the fully qualified class name exactly.
            if (serviceInfo.service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static String cachedInfo;
}
