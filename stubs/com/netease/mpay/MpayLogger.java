// Stand-in for the MPay SDK's logger.
package com.netease.mpay;

import android.util.Log;

public class MpayLogger {
    private static final String TAG = "mpay";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
