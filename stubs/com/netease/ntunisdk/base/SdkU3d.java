// Stand-in for the game SDK framework's Unity bridge (the framework is not part of this project):
// it holds the one framework instance that the activity hands its lifecycle to, and tells Unity
// when init has finished.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SdkU3d {
    private static final String TAG = "SdkU3d";
    /** Unity object that receives the framework's callbacks. */
    public static final String UNITY_OBJECT = "SdkU3dCallback";

    private static GamerInterface inst;

    public static GamerInterface getInst() throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (inst == null) {
            inst = new Host();
        }
        return inst;
    }

    public static void init() {
        Log.i(TAG, "init");
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "finishInit", "0");
    }

    public static void destroyInst() {
        inst = null;
    }

    /** Logs each lifecycle event it is handed. */
    static class Host implements GamerInterface {
        public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Log.d(TAG, "handleOnRequestPermissionsResult " + requestCode);
        }

        public void handleOnNewIntent(Intent intent) {
            Log.d(TAG, "handleOnNewIntent " + intent);
        }

        public void handleOnPause() {
            Log.d(TAG, "handleOnPause");
        }

        public void handleOnResume() {
            Log.d(TAG, "handleOnResume");
        }

        public void handleOnStart() {
            Log.d(TAG, "handleOnStart");
        }

        public void handleOnRestart() {
            Log.d(TAG, "handleOnRestart");
        }

        public void handleOnStop() {
            Log.d(TAG, "handleOnStop");
        }

        public void handleOnBackPressed() {
            Log.d(TAG, "handleOnBackPressed");
        }

        public void handleOnConfigurationChanged(Configuration newConfig) {
            Log.d(TAG, "handleOnConfigurationChanged " + newConfig);
        }

        public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d(TAG, "handleOnActivityResult " + requestCode + " " + resultCode);
        }
    }
}
