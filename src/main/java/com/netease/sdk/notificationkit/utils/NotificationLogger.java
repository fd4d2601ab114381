/*
 * Holds one static switch that gates d.
 */
package com.netease.sdk.notificationkit.utils;

import android.util.Log;

/**
 * Debug log of the kit; silent until initDebug finds the log tag set to DEBUG.
 */
public class NotificationLogger {
    private static final String TAG = "NotificationKit";
    private static boolean debug = false;

    public static void initDebug() {
        // Read only here; a later change to the tag's log level has no effect until initDebug runs
        // again.
        debug = Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
