/*
 * Answers frame requests by queueing them under the object lock and serving the whole queue from
 * one frame. That frame is either pulled from the FrameSource as soon as a source is set or a
 * request arrives, or pushed in through onFrameAvailable. Release drops waiting requests
 * unanswered and detaches the source.
 */
package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;

import com.netease.cc.newlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of frame requests (cover captures and user pictures). Each request is answered with the
 * next frame the capture hands over; without a frame source the requests wait.
 */
public class CoverPublisher {

    public interface FrameSource {
        Bitmap grabFrame();
    }

    private final List<CoverDelivery> pending = new ArrayList<>();
    private FrameSource frameSource = null;

    public synchronized void setFrameSource(FrameSource source) {
        frameSource = source;
        drain();
    }

    public synchronized void captureFrame(CoverDelivery delivery) {
        pending.add(delivery);
        drain();
    }

    public synchronized void publish(CoverDelivery delivery) {
        pending.add(delivery);
        drain();
    }

    /**
     * Hands the frame to every waiting request; each gets its own copy.
     */
    public synchronized void onFrameAvailable(Bitmap frame) {
        if (frame == null || pending.isEmpty()) {
            return;
        }
        // Snapshot, then clear, so a request queued from inside deliver lands in the fresh list
        // instead of the one being iterated.
        List<CoverDelivery> list = new ArrayList<>(pending);
        pending.clear();
        for (CoverDelivery delivery : list) {
            delivery.deliver(frame.copy(frame.getConfig(), false));
        }
    }

    private void drain() {
        if (frameSource != null && !pending.isEmpty()) {
            // A null grab makes onFrameAvailable return early, so the requests stay queued.
            onFrameAvailable(frameSource.grabFrame());
        }
    }

    public synchronized void release() {
        LogUtil.LOGI("CoverPublisher", "release, drop " + pending.size());
        pending.clear();
        frameSource = null;
    }
}
