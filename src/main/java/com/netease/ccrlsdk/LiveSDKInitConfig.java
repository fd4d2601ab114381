/*
 * Carries the host's SDK settings. Builder collects values through chained setters, and build
 * copies them into a new config; the private constructor leaves Builder as the only way to create
 * one. vertifyData checks the fields startLive needs before initializing.
 */
package com.netease.ccrlsdk;

import app.common.base.module.util.StringUtils;

import java.io.Serializable;

public class LiveSDKInitConfig implements Serializable {
    public String intentSchemePrefix;
    public String intentSchemePostfix;
    public String appChannel;
    public String platform;
    public String gameName;
    public String gameType;
    public boolean isDebug = false;
    /**
     * Supplies game role info and is copied to the manager in initInner.
     */
    public CCLiveSDKCallback CCLiveSDKCallback;

    private LiveSDKInitConfig() {
    }

    public static class Builder {
        public String appChannel;
        public String platform;
        public String intentSchemePrefix;
        public String gameName;
        public String gameType;
        public String intentSchemePostfix = "://zhimaauth/content";
        public CCLiveSDKCallback CCLiveSDKCallback;
        public boolean isDebug;

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        /**
         * Copies every field into a fresh object, so later builder changes leave this config
         * untouched and one builder can produce several configs.
         */
        public LiveSDKInitConfig build() {
            LiveSDKInitConfig liveSDKInitConfig = new LiveSDKInitConfig();
            liveSDKInitConfig.gameName = gameName;
            liveSDKInitConfig.gameType  = gameType;
            liveSDKInitConfig.appChannel = appChannel;
            liveSDKInitConfig.platform = platform;
            liveSDKInitConfig.intentSchemePrefix = intentSchemePrefix;
            liveSDKInitConfig.intentSchemePostfix = intentSchemePostfix;
            liveSDKInitConfig.isDebug = isDebug;
            liveSDKInitConfig.CCLiveSDKCallback = CCLiveSDKCallback;
            return liveSDKInitConfig;
        }

        public Builder debugMode(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder gameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder gameType(String gameType) {
            this.gameType = gameType;
            return this;
        }

        public Builder intentSchemePrefix(String intentSchemePrefix) {
            this.intentSchemePrefix = intentSchemePrefix;
            return this;
        }

        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder sdkCallback(CCLiveSDKCallback CCLiveSDKCallback) {
            this.CCLiveSDKCallback = CCLiveSDKCallback;
            return this;
        }
    }

    /**
     * True only when gameType and gameName are non-empty and a callback is set; appChannel,
     * platform and the scheme prefix are not checked.
     */
    public boolean vertifyData() {
        if (!StringUtils.isEmpty(gameType) && !StringUtils.isEmpty(gameName)) {
            return CCLiveSDKCallback != null;
        } else {
            return false;
        }
    }
}
