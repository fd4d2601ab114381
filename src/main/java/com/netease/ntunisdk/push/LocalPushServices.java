/*
 * Static entry points that run push work on the current Unity activity's UI thread.
 * StartPushServices initialises PushManager. Only once that succeeds does it start the service and
 * turn on sound, vibration and repeat protection. StartLocalPush builds a LocalPushData from the
 * JSON string and starts its alarms, and StopAllLocalPush removes every alarm NativePushManager
 * holds.
 */
package com.netease.ntunisdk.push;

import android.app.Activity;
import android.util.Log;

import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

public class LocalPushServices {
    public static void StartPushServices(){
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PushManager.init(activity, new PushManager.PushManagerCallback() {

                    @Override
                    public void onInitSuccess() {
                        // Runs only in the success callback, so the service is never started when
                        // init fails.
                        PushManager.startService();

                        PushManager.enableSound(true);
                        PushManager.enableVibrate(true);
                        PushManager.enableRepeatProtect(true);
                    }
                    @Override
                    public void onInitFailed(String msg) {
                        Log.e("NgPush-L10", "onInitFailed:" + msg);
                    }
                });
            }
        });
    }

    public static void StartLocalPush(final String jsonStr)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalPushData nPush = new LocalPushData(jsonStr);
                nPush.StartPush();
            }
        });
    }

    public static void StopAllLocalPush() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativePushManager.removeAllAlarms();
            }
        });
    }
}
