/*
 * Engine settings that only the Builder can set; getters expose the URL type, capture mode, audio
 * flag and view. By default the config uses the CC URL list and screen capture, with system audio
 * not forced.
 */
package com.netease.cc.newlive;

import android.view.SurfaceView;

/**
 * Settings fixed when the engine is built (message 101).
 */
public class EngineConfig {
    private CCLiveConstants.URL_TYPE urlType = CCLiveConstants.URL_TYPE.CC;
    private CCLiveConstants.CAPTURE_MODE captureMode = CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE;
    private boolean forceSysAudio = false;
    private Object tinkContext = null;
    private SurfaceView view = null;

    public SurfaceView getView() {
        return view;
    }

    public CCLiveConstants.CAPTURE_MODE getCaptureMode() {
        return captureMode;
    }

    public CCLiveConstants.URL_TYPE getUrlType() {
        return urlType;
    }

    public boolean isForceSysAudio() {
        return forceSysAudio;
    }

    @Override
    public String toString() {
        return "EngineConfig{urlType=" + urlType + ", captureMode=" + captureMode
                + ", forceSysAudio=" + forceSysAudio + ", view=" + view + "}";
    }

    public static final class Builder {
        /**
         * The builder holds one instance from the start, and build returns that same instance.
         * Setters called after build therefore still change the returned config, and two builds
         * return the same object.
         */
        private final EngineConfig config = new EngineConfig();

        public Builder urlType(CCLiveConstants.URL_TYPE type) {
            config.urlType = type;
            return this;
        }

        public Builder captureMode(CCLiveConstants.CAPTURE_MODE mode) {
            config.captureMode = mode;
            return this;
        }

        public Builder forceSysAudio(boolean force) {
            config.forceSysAudio = force;
            return this;
        }

        public Builder tinkContext(Object context) {
            config.tinkContext = context;
            return this;
        }

        public EngineConfig build() {
            return config;
        }
    }
}
