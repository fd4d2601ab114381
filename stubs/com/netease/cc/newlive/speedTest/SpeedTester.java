// Stand-in for the live engine's upload speed test (it needs the vendor's speed-test servers, not
// part of this project): a test reports failure, on the main thread.
package com.netease.cc.newlive.speedTest;

import android.os.Handler;
import android.os.Looper;

import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;

public class SpeedTester {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void startTest(LiveItem liveItem, final LiveEventListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadSpeedTestedNew(0, 0, 0, 0, 0, 0, false, -1);
            }
        });
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
