/*
 * Each call stores or reads one latest value under the lock. Example: captured 1,000,000 µs and
 * encoded 966,667 µs give a delay of 33,333 µs.
 */
package com.netease.cc.newlive.utils;

/**
 * Tracks capture and encode timestamps (µs) so the stream can tell the encoder's delay.
 */
public class TimeSync {
    private long lastCaptured = 0;
    private long lastEncoded = 0;

    public synchronized void onFrameCaptured(long us) {
        lastCaptured = us;
    }

    public synchronized void onFrameEncoded(long us) {
        lastEncoded = us;
    }

    public synchronized long getEncodeDelayUs() {
        return lastCaptured - lastEncoded;
    }
}
