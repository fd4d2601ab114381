/*
 * Loads the native libraries in order before Unity starts, then calls the native init only if
 * every load succeeded. libunity comes from the internal UnityPatches folder when NativeUpdate has
 * flagged a staged copy, and from the APK otherwise. Load failures are logged and never thrown.
 */
package com.netease.l10;

import android.content.Context;
import android.util.Log;

public class Boostrap {
    private static final String TAG = "AndroidPlugin";

    public static void InitNativeLibBeforeUnityPlay(Context ctx, String configPath, String addonName){
        boolean hasException = false;
        try {
            System.loadLibrary("main");
        }catch (Throwable e) {
            hasException = true;
            Log.i(TAG, "Boostrap init fail:" + e.toString());
        }
        try {
            // Set by NativeUpdate.copyNativePatch, so NativeUpdate.Init must run first for the
            // patched library to load.
            if(NativeUpdate.updateLibunity){
                System.load(ctx.getFilesDir() + "/UnityPatches/libunity.so");
            } else {
                System.loadLibrary("unity");
            }

        }catch (Throwable e) {
            hasException = true;
            Log.i(TAG, "Boostrap init fail:" + e.toString());
        }


        try {
            System.loadLibrary("bootstrap");
        }catch (Throwable e) {
            hasException = true;
            Log.i(TAG, "Boostrap init fail:" + e.toString());
        }

        if(!hasException){
            init(configPath, addonName);
        }
    }

    public static native void init(String configPath, String addonName);
}
