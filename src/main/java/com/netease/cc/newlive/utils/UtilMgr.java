/*
 * One static hook for the whole process; LogUtil reads it on each LOGF, and null turns file output
 * off.
 */
package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.LiveUtils;

/**
 * Holds the host's LiveUtils for the engine's file log.
 */
public class UtilMgr {
    private static LiveUtils liveUtils = null;

    public static void setLiveUtils(LiveUtils utils) {
        liveUtils = utils;
    }

    public static LiveUtils getLiveUtils() {
        return liveUtils;
    }
}
