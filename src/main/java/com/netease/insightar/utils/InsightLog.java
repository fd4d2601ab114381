/*
 * Wraps android.util.Log, adding a fixed prefix and filtering messages by a global minimum level
 * and an enable switch.
 */
package com.netease.insightar.utils;

import android.util.Log;

public class InsightLog {

    public static final int ASSERT = 7;

    private static final String LOG_PREFIX = " -ar- java - ";
    private static final String TAG = InsightLog.class.getSimpleName();

    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    /**
     * A message is written when its priority constant is at least this value. For example,
     * setLevel(5) drops d (3) and i (4) but keeps w and e.
     */
    private static int level = VERBOSE;
    private static boolean enable = true;

    public static void setLevel(int level) {
        InsightLog.level = level;
    }

    public static void enableLog(boolean enable) {
        InsightLog.enable = enable;
    }

    public static void d(String tag, String info) {
        if (enable && DEBUG >= level)
            Log.i(tag, LOG_PREFIX + info);
    }

    public static void i(String tag, String info) {
        if (enable && INFO >= level)
            Log.i(tag, LOG_PREFIX + info);
    }

    public static void e(String tag, String info) {
        // Error logging ignores the enable flag, but setLevel(ASSERT) still suppresses it because
        // 6 < 7.
        if (ERROR >= level)
            Log.e(tag, LOG_PREFIX + info);
    }
    public static void w(String tag, String info) {
        if (enable && WARN >= level)
            Log.w(tag, LOG_PREFIX + info);
    }
}
