/*
 * Process-wide static settings; setDevMode changes isDev and logs the change with the package
 * name, which a null context leaves out.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;

/**
 * Engine version and the dev/release host switch.
 */
public class EnvConfig {
    public static String version = "1.0.0";
    public static boolean isDev = false;

    public static void setDevMode(boolean dev, Context context) {
        isDev = dev;
        LogUtil.LOGI("EnvConfig", "dev mode " + dev + " " + (context != null ? context.getPackageName() : ""));
    }
}
