/*
 * Static logging front end with two process-wide switches: logEnabled gates LOGI and LOGE, and
 * log2File gates the host file hook, while LOGF ignores logEnabled. The one-argument forms use the
 * tag CCLive.
 */
package com.netease.cc.newlive.utils;

import android.util.Log;

import com.netease.cc.newlive.LiveUtils;

/**
 * Engine log. LOGF lines always go to logcat and, while file logging is on, to the host's
 * LiveUtils; LOGI/LOGE go to logcat only while logging is enabled.
 */
public class LogUtil {
    private static final String TAG = "CCLive";
    private static boolean logEnabled = true;
    private static boolean log2File = true;

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void enableLog2File(boolean enable) {
        log2File = enable;
    }

    public static void LOGF(String msg) {
        LOGF(TAG, msg);
    }

    public static void LOGF(String tag, String msg) {
        Log.i(tag, msg);
        // The hook is looked up on every call, so setting or clearing it in UtilMgr takes effect
        // at once; with none set, lines stay in logcat only.
        LiveUtils utils = UtilMgr.getLiveUtils();
        if (log2File && utils != null) {
            utils.log2File(tag, msg);
        }
    }

    public static void LOGI(String msg) {
        LOGI(TAG, msg);
    }

    public static void LOGI(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void LOGE(String msg) {
        LOGE(TAG, msg);
    }

    public static void LOGE(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }
}
