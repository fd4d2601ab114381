// Stand-in for the live engine's native helper library (not part of this project).
package com.netease.cc.newlive.utils;

public class NativeUtil {
    private static boolean devMode = false;

    public static void setDevMode(boolean dev) {
        devMode = dev;
    }

    /**
     * The local RTMP bridge the engine would run; no bridge runs here, so there is none.
     */
    public static String getRtmpBridgePushUrl() {
        return "";
    }
}
