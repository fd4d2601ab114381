/*
 * Contract for a video source: lifecycle calls, capture area, orientation and preview size, with
 * every engine message passed in; failures go back through CaptureCallback as a fail reason or as
 * an error code with its arguments.
 */
package com.netease.cc.newlive.capture;

import android.graphics.Rect;
import android.os.Message;

/**
 * A video source of the engine. It sees every engine message, and handles 401 (privacy mode),
 * 402 (privacy bitmap) and 403 (screen capture on/off).
 */
public interface ICapture {

    interface CaptureCallback {
        void onCaptureFail(int errReason);

        void onError(int code, int arg1, int arg2, Object obj);
    }

    void init();

    void resume();

    void pause();

    void release();

    void setCaptureRect(Rect rect);

    void updateOrientation();

    int[] getPreviewSize();

    void handleMessage(Message msg);
}
