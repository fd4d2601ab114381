/*
 * Carries the capture settings, push addresses and co-mic fields for one live start. Builder sets
 * the capture settings. The push URL, co-mic fields, mute flag and orientation also have plain
 * setters for changes after building.
 */
package com.netease.cc.newlive;

import android.media.projection.MediaProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one live start (message 104). LiveEngine copies it into its LiveItem, so a caller
 * may reuse or drop its own instance.
 */
public class LiveConfig {
    private int orientation = 1;
    /**
     * Width, height and dpi stay 0 unless withInputSize sets all three.
     */
    private int inputWidth = 0;
    private int inputHeight = 0;
    private int dpi = 0;
    /**
     * Starts at the normal quality constant from CCLiveEngine.
     */
    private int liveQuality = CCLiveEngine.CCV_VIDEO_QUALITY_NORMAL;
    private MediaProjection mediaProjection = null;
    private boolean matchVideoRatio = false;
    private boolean muteAudio = false;
    /**
     * True by default; neither the builder nor a setter writes it, so only copy can change it.
     */
    private boolean autoReconnect = true;
    private String pushUrl = "";
    /**
     * getCandidatePushUrls hands out this same list, so changes made through it alter the config.
     */
    private List<String> candidatePushUrls = new ArrayList<>();
    /**
     * conMicTag and conmic start at 0; the three co-mic fields change only through their setters
     * or copy.
     */
    private long conMicTag = 0;
    private String conMicSessionId = "";
    private int conmic = 0;

    public void copy(LiveConfig other) {
        // A null source leaves every field as it was.
        if (other == null) {
            return;
        }
        orientation = other.orientation;
        inputWidth = other.inputWidth;
        inputHeight = other.inputHeight;
        dpi = other.dpi;
        liveQuality = other.liveQuality;
        // This is a reference copy, so both configs then share one MediaProjection.
        mediaProjection = other.mediaProjection;
        matchVideoRatio = other.matchVideoRatio;
        muteAudio = other.muteAudio;
        autoReconnect = other.autoReconnect;
        pushUrl = other.pushUrl;
        // A fresh list, so removeCandidatePushUrl on this config leaves the source's list alone.
        // Strings are immutable, so the other fields can simply be shared.
        candidatePushUrls = new ArrayList<>(other.candidatePushUrls);
        conMicTag = other.conMicTag;
        conMicSessionId = other.conMicSessionId;
        conmic = other.conmic;
    }

    public List<String> getCandidatePushUrls() {
        return candidatePushUrls;
    }

    public void removeCandidatePushUrl(String url) {
        // Removes only the first equal entry; an address not in the list is ignored.
        candidatePushUrls.remove(url);
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String url) {
        pushUrl = url;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public long getConMicTag() {
        return conMicTag;
    }

    public void setConMicTag(long tag) {
        conMicTag = tag;
    }

    public String getConMicSessionId() {
        return conMicSessionId;
    }

    public void setConMicSessionId(String id) {
        conMicSessionId = id;
    }

    public void setConmic(int type) {
        conmic = type;
    }

    public int getConmic() {
        return conmic;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getDpi() {
        return dpi;
    }

    public int getLiveQuality() {
        return liveQuality;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isMatchVideoRatio() {
        return matchVideoRatio;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean mute) {
        muteAudio = mute;
    }

    @Override
    public String toString() {
        // Reports the projection only as present or absent, and joins the size as width x height @
        // dpi, for example 720x1280@320.
        return "LiveConfig{orientation=" + orientation + ", input=" + inputWidth + "x" + inputHeight + "@" + dpi
                + ", quality=" + liveQuality + ", projection=" + (mediaProjection != null) + ", matchRatio=" + matchVideoRatio
                + ", mute=" + muteAudio + ", pushUrl=" + pushUrl + ", candidates=" + candidatePushUrls
                + ", conMic=" + conMicTag + "/" + conMicSessionId + ", conmic=" + conmic + "}";
    }

    public static final class Builder {
        /**
         * As with EngineConfig, build returns the builder's single instance, so later builder
         * calls keep changing it; copy it into another LiveConfig to keep a snapshot.
         */
        private final LiveConfig config = new LiveConfig();

        public Builder withOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        /**
         * Width, height and dpi are set together, so no partial size can be given.
         */
        public Builder withInputSize(int width, int height, int dpi) {
            config.inputWidth = width;
            config.inputHeight = height;
            config.dpi = dpi;
            return this;
        }

        public Builder withLiveQuality(int quality) {
            config.liveQuality = quality;
            return this;
        }

        public Builder withMediaProjection(MediaProjection projection) {
            config.mediaProjection = projection;
            return this;
        }

        public Builder matchVideoRatioWithScreen(boolean match) {
            config.matchVideoRatio = match;
            return this;
        }

        public Builder muteAudio(boolean mute) {
            config.muteAudio = mute;
            return this;
        }

        public LiveConfig build() {
            return config;
        }
    }
}
