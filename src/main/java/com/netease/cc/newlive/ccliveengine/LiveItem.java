/*
 * Mutable per-engine state record holding config, user info, stats, stream status and sizes, all
 * public fields read and written in place by the stream and other components. Status starts at
 * STOP_LIVE and the config starts from a default build, so readers see usable values before any
 * start.
 */
package com.netease.cc.newlive.ccliveengine;

import android.content.Context;

import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.utils.UploadParams;

import org.json.JSONObject;

/**
 * State of one engine, shared by the engine thread's components (stream, capture, cover helper).
 */
public class LiveItem {

    public enum StreamStatus {
        START_LIVE,
        STREAMING,
        STOP_STREAM,
        STOP_LIVE,
        RELEASE
    }

    // 推流失败时的最大重试次数
    public static int maxRetryCount = 3;

    public Context context;
    public EngineConfig engineConfig;
    public LiveConfig liveConfig = new LiveConfig.Builder().build();
    public LiveInfo liveInfo = new LiveInfo();
    public LiveStats liveStats = new LiveStats();
    public StreamStatus status = StreamStatus.STOP_LIVE;
    /**
     * Kept per engine, unlike the static maxRetryCount that every engine shares.
     */
    public int retryCount = 0;
    public int frameWidth;
    public int frameHeight;
    public int videoWidth;
    public int videoHeight;
    public UploadParams uploadParams = new UploadParams();

    public static class LiveInfo {
        public int ccid;
        public int uid;
        public String title = "";
        public int speedTestType;
        public JSONObject extraInfo = new JSONObject();

        /**
         * Takes the user info pushed by the app (message 129); ccid, uid and title are kept as
         * fields, the whole object as extraInfo.
         */
        public void updateExtraInfo(JSONObject info) {
            if (info == null) {
                return;
            }
            // The caller's object itself is kept, so earlier extra keys are dropped; a missing
            // ccid or uid keeps its old value, and an empty or missing title keeps the old title.
            // Example: {"uid":5} sets uid to 5 and leaves ccid and title as they were.
            extraInfo = info;
            ccid = info.optInt("ccid", ccid);
            uid = info.optInt("uid", uid);
            String t = info.optString("title", "");
            if (!t.isEmpty()) {
                title = t;
            }
        }
    }

    public static class LiveStats {
        public long liveDuration;
        public int uploadBitrate;
        public int frameRate;
    }
}
