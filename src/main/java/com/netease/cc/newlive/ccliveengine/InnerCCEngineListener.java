/*
 * Gives components a path back to the engine for events and stream state, plus the shared files
 * directory and the CoverPublisher that serves frame requests.
 */
package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.cover.CoverPublisher;

/**
 * What the engine's components (capture, cover helper, processors) may call back on the engine.
 */
public interface InnerCCEngineListener {
    void onEvent(int code, Object obj);

    String getFilesDirPath();

    CoverPublisher getPictureProcessor();

    void onStreamStateChanged(int state);
}
