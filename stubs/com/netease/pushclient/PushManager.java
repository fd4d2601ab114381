// Stand-in for the push SDK's client (its push service is not part of this project): it keeps the
// settings the game makes and gives the device a token once its service starts, which it
// broadcasts to the app's PushClientReceiver. Push taps open the activity that started push.
package com.netease.pushclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    static Context context;
    private static String token;
    private static String notifyActivity;
    static boolean sound, vibrate, repeatProtect;

    public static void init(Context ctx, PushManagerCallback callback) {
        context = ctx.getApplicationContext();
        if (ctx instanceof Activity) {
            notifyActivity = ctx.getClass().getName();
        }
        callback.onInitSuccess();
    }

    public static void startService() {
        if (context != null && token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_TOKEN).setPackage(context.getPackageName())
                    .putExtra(PushClientReceiver.EXTRA_TOKEN, token), context.getPackageName() + ".permission.ngpush");
        }
    }

    static String getNotifyActivity(Context ctx) {
        if (notifyActivity != null) {
            return notifyActivity;
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return launch.getComponent().getClassName();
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
