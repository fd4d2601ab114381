/*
 * Static helpers for loading the native library and checking runtime permissions; the flags are
 * plain static fields that other classes read.
 */
package com.netease.insightar.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    public static boolean isAuthorized = false;

    public static boolean isLibraryLoaded = false;

    /**
     * UnsatisfiedLinkError is caught as well, so a missing library yields false. isLibraryLoaded
     * then stays false, which lets a later caller try again.
     */
    public static boolean LoadSharedLibrary() {
        boolean ret = true;
        try {
            System.loadLibrary("AREngine");
            isLibraryLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            ret = false;
        }
        return ret;
    }
    
    public static boolean isPermissionGranted(Context ctx, String permission) {
        // Returns true only when the permission state equals PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
}
