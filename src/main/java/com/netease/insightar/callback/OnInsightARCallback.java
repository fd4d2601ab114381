/*
 * Receives per-frame tracking results, errors as a code plus a message, and each anchor's life
 * from addition through updates to removal.
 */
package com.netease.insightar.callback;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARResult;

/**
 * Listener of an AR session, implemented by the host (Unity). Calls arrive on the engine's threads.
 */
public interface OnInsightARCallback {
    void onTracking(InsightARResult result);

    void onARError(int errorCode, String message);

    void onAnchorAdded(InsightARAnchorData anchor);

    void onAnchorUpdated(InsightARAnchorData anchor);

    void onAnchorRemoved(InsightARAnchorData anchor);
}
