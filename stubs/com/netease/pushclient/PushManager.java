// Stand-in for the push SDK's client (its push service is not part of this project): it keeps the
// settings the game makes and gives the device a token once its service starts.
package com.netease.pushclient;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    static Context context;
    private static String token;
    static boolean sound, vibrate, repeatProtect;

    public static void init(Context ctx, PushManagerCallback callback) {
        context = ctx.getApplicationContext();
        callback.onInitSuccess();
    }

    public static void startService() {
        if (context != null && token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void enableSound(boolean enable) {
        sound = enable;
    }

    public static void enableVibrate(boolean enable) {
        vibrate = enable;
    }

    public static void enableRepeatProtect(boolean enable) {
        repeatProtect = enable;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static String getToken() {
        return token;
    }
}
