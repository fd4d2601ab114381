// Stand-in for the game SDK framework's Unity bridge (the framework is not part of this project):
// it gives the activity the framework instance (SdkMgr) to hand its lifecycle to, inits the
// channel plug-ins and tells Unity when init has finished.
package com.netease.ntunisdk.base;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SdkU3d {
    private static final String TAG = "SdkU3d";
    /** Unity object that receives the framework's callbacks. */
    public static final String UNITY_OBJECT = "SdkU3dCallback";

    /** The framework instance of the current game activity; a new activity gets a new one. */
    public static GamerInterface getInst() throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (SdkMgr.getInst() == null || SdkMgr.getContext() != UnityPlayer.currentActivity) {
            SdkMgr.init(UnityPlayer.currentActivity);
        }
        return SdkMgr.getInst();
    }

    public static void init() {
        Log.i(TAG, "init");
        try {
            ((SdkBase) getInst()).init(new OnFinishInitListener() {
                public void finishInit(int code) {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "finishInit", String.valueOf(code));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "init", e);
        }
    }

    public static void destroyInst() {
        SdkMgr.destroyInst();
    }
}
