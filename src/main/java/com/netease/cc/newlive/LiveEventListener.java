/*
 * Host callback for the engine: onLiveMsgNew carries a code plus two ints and an object, and a
 * speed test reports progress against a total, then one result with a success flag and a code.
 */
package com.netease.cc.newlive;

/**
 * Engine events, delivered on the main thread. Codes 1001-1011 and 2001/2002 are events, -4001 to
 * -4016 are errors (see CCLiveHelper).
 */
public interface LiveEventListener {
    void onLiveMsgNew(int code, int arg1, int arg2, Object obj);

    void onAccessEventNew(int eventType, String message);

    void onUploadSpeedTestProgressNew(int progress, int total);

    void onUploadSpeedTestedNew(int uploadSpeed, int latency, int lossRate, int jitter, int bitrate,
                                int level, boolean success, int code);
}
