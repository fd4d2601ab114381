/*
 * Drives one stream through LiveItem.status and reports every step to its StreamListener, with
 * events and failures alike going through onError. Three private flags make its life one-way:
 * start runs once, stop runs once after a start, and destroy silences an already posted end.
 * Bitrate, mute and capture state persist between calls in protected fields for subclasses.
 */
package com.netease.cc.newlive.stream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.LogUtil;

/**
 * One push session of the engine. start() runs START_LIVE -> STREAMING and reports 1001 (stream
 * created), 1002 (cdn connected, obj = push URL) and 1003 (meta data sent); stop() reports the
 * duration to its StopCallback, moves to STOP_STREAM and then ends the stream with onLiveEnd on
 * the engine thread. The publisher itself (connect, send, close) is left to the subclass.
 * All calls run on the engine thread.
 */
public abstract class LiveStream {

    public interface StopCallback {
        void onStopped(long duration);
    }

    public interface StreamListener {
        void onStateChanged(LiveItem.StreamStatus state);

        void onLiveEnd(int stopCode);

        void onError(int code, int arg1, int arg2, Object obj);
    }

    protected final LiveItem liveItem;
    protected final ICapture capture;
    protected final NativeVLink vLink;
    protected final StreamListener listener;
    protected boolean audioMuted = false;
    /**
     * Zero means unset: start then picks the default for the quality, while a value from
     * setBitrate before start is kept.
     */
    protected int bitrate = 0;
    protected int captureState = 1;

    /**
     * Bound to the looper of the constructing thread, or to the main looper when that thread has
     * none.
     */
    private final Handler handler;
    private boolean started = false;
    private boolean stopped = false;
    private boolean destroyed = false;
    private long startTime = 0;

    protected LiveStream(LiveItem liveItem, ICapture capture, NativeVLink vLink, StreamListener listener) {
        this.liveItem = liveItem;
        this.capture = capture;
        this.vLink = vLink;
        this.listener = listener;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Connects the publisher to the url ("" when the config names none) and returns the address
     * actually used, or null when it cannot connect.
     */
    protected abstract String openPublisher(String url);

    protected abstract void closePublisher();

    public void start() {
        // Runs at most once per object: started is set before the connect below, so even a failed
        // connect blocks a second start, and a destroyed stream never starts.
        if (started || destroyed) {
            return;
        }
        started = true;
        audioMuted = liveItem.liveConfig.isMuteAudio();
        setStatus(LiveItem.StreamStatus.START_LIVE);
        updateVideoSize();
        if (bitrate <= 0) {
            bitrate = defaultBitrate(liveItem.liveConfig.getLiveQuality());
        }
        listener.onError(1001, 0, 0, null);

        String url = openPublisher(liveItem.liveConfig.getPushUrl());
        // On failure the status stays START_LIVE and startTime stays 0, so a later stop adds no
        // duration.
        if (url == null) {
            LogUtil.LOGF("LiveStream", "connect fail " + liveItem.liveConfig.getPushUrl());
            listener.onError(-4004, 0, 0, null);
            return;
        }
        // Stored so the config reports the address actually used.
        liveItem.liveConfig.setPushUrl(url);
        startTime = SystemClock.elapsedRealtime();
        liveItem.liveStats.uploadBitrate = bitrate;
        setStatus(LiveItem.StreamStatus.STREAMING);
        listener.onError(1002, 0, 0, url);
        listener.onError(1003, 0, 0, null);
    }

    /**
     * Stopping a stream that never started or already stopped does nothing, so its duration is
     * reported once.
     */
    public void stop(boolean noBlock, StopCallback callback) {
        if (!started || stopped) {
            return;
        }
        stopped = true;
        closePublisher();
        // Accumulates across streams that share this LiveItem; elapsedRealtime counts
        // milliseconds.
        if (startTime > 0) {
            liveItem.liveStats.liveDuration += SystemClock.elapsedRealtime() - startTime;
        }
        liveItem.liveStats.uploadBitrate = 0;
        LogUtil.LOGF("LiveStream", "stop noBlock=" + noBlock + " duration=" + liveItem.liveStats.liveDuration);
        if (callback != null) {
            callback.onStopped(liveItem.liveStats.liveDuration);
        }
        // STOP_STREAM is set only after the callback, so the callback still sees the previous
        // status.
        setStatus(LiveItem.StreamStatus.STOP_STREAM);
        // Ended through a handler of its own: the engine's handler drops messages after release.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onLiveEnd(0);
                }
            }
        });
    }

    /**
     * Marks the whole live stopped after a user stop (not a restart).
     */
    public void finishStop() {
        if (liveItem.status == LiveItem.StreamStatus.STOP_STREAM) {
            liveItem.status = LiveItem.StreamStatus.STOP_LIVE;
        }
    }

    public void destroy() {
        // Closes the publisher only for a stream that was started and not yet stopped, with no
        // callback and no status change. Setting destroyed first keeps an already posted onLiveEnd
        // from firing.
        destroyed = true;
        if (started && !stopped) {
            stopped = true;
            closePublisher();
        }
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        // Outside STREAMING only the field changes; the stats pick it up at the next start.
        if (liveItem.status == LiveItem.StreamStatus.STREAMING) {
            liveItem.liveStats.uploadBitrate = bitrate;
        }
    }

    public void handleMessage(Message msg) {
        // Only 302 with a Boolean obj is handled; it also updates the config, so a later start
        // keeps the mute.
        if (msg.what == 302 && msg.obj instanceof Boolean) {
            audioMuted = (Boolean) msg.obj;
            liveItem.liveConfig.setMuteAudio(audioMuted);
            LogUtil.LOGF("LiveStream", "mute audio " + audioMuted);
        }
    }

    public void onStreamStateChanged(int state) {
        captureState = state;
        LogUtil.LOGI("LiveStream", "capture state " + state);
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    private void setStatus(LiveItem.StreamStatus status) {
        // RELEASE is final and never overwritten, though the listener still hears the requested
        // status.
        if (liveItem.status != LiveItem.StreamStatus.RELEASE) {
            liveItem.status = status;
        }
        listener.onStateChanged(status);
    }

    /**
     * Frame size is the capture input; the video size keeps its ratio with the short side set by
     * the quality (4: 540, 5: 720, 6: 1080).
     */
    private void updateVideoSize() {
        int w = liveItem.liveConfig.getInputWidth();
        int h = liveItem.liveConfig.getInputHeight();
        if (w <= 0 || h <= 0) {
            // 未给出采集尺寸时按屏幕尺寸
            DisplayMetrics dm = liveItem.context.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        liveItem.frameWidth = w;
        liveItem.frameHeight = h;
        int quality = liveItem.liveConfig.getLiveQuality();
        // Example: 1080x1920 at quality 5 gives a scale of 720/1080, so 720x1280. An input of
        // 719x1280 is not scaled and becomes 718x1280 once the low bit is cleared. Inputs smaller
        // than the short side are never enlarged.
        int shortSide = quality >= 6 ? 1080 : (quality == 5 ? 720 : 540);
        int minSide = Math.min(w, h);
        float scale = minSide > shortSide ? (float) shortSide / minSide : 1f;
        // 编码尺寸需为偶数
        liveItem.videoWidth = ((int) (w * scale)) & ~1;
        liveItem.videoHeight = ((int) (h * scale)) & ~1;
        liveItem.liveStats.frameRate = quality >= 6 ? 30 : 24;
    }

    private static int defaultBitrate(int quality) {
        // Uses the same quality cut-offs as updateVideoSize: 6 and up, exactly 5, and everything
        // else.
        return quality >= 6 ? 3000 : (quality == 5 ? 2000 : 1200);
    }
}
