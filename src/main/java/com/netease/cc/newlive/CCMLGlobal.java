/*
 * Static slots for the engine's context and config. init sets them and uninit clears them, so the
 * getters return null before init and after uninit.
 */
package com.netease.cc.newlive;

import android.content.Context;

/**
 * Process-wide holder of the running engine's context and config.
 */
public class CCMLGlobal {
    private static Context appContext = null;
    private static EngineConfig engineConfig = null;

    public static void init(Context context, EngineConfig config) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // retained.
        appContext = context != null ? context.getApplicationContext() : null;
        engineConfig = config;
    }

    public static void uninit() {
        appContext = null;
        engineConfig = null;
    }

    public static Context getContext() {
        return appContext;
    }

    public static EngineConfig getEngineConfig() {
        return engineConfig;
    }
}
