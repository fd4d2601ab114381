/*
 * Lists the stages of restarting a live stream, each carrying a fixed integer code from 0 to 5;
 * intValue() gives the code and fromInt() maps a code back to its constant.
 */
package com.netease.ccrlsdk.live.model;

public enum RestartLiveStatus {
    INIT(0),
    CDN_DISCONNECTED(1),
    CDN_CONNECTED(2),
    ENGINE_RESTARTING(3),
    ENGINE_RESTARTED(4),
    START_LIVE_REQUESTING(5);
    
    public int mIntValue;

    private RestartLiveStatus(int intValue) {
        this.mIntValue = intValue;
    }

    public int intValue() {
        return this.mIntValue;
    }

    /**
     * Any code outside 0 to 5, such as 6 or -1, throws IllegalArgumentException rather than
     * returning null.
     */
    public static RestartLiveStatus fromInt(int i) {
        if (i == 0) {
            return INIT;
        }
        if (i == 1) {
            return CDN_DISCONNECTED;
        }
        if (i == 2) {
            return CDN_CONNECTED;
        }
        if (i == 3) {
            return ENGINE_RESTARTING;
        }
        if (i == 4) {
            return ENGINE_RESTARTED;
        }
        if (i == 5) {
            return START_LIVE_REQUESTING;
        }
        throw new IllegalArgumentException("Unknown enum value: " + i);
    }
}
