/*
 * Runs the native update about every 30 ms on the looper of the thread that builds it, through one
 * message that reschedules itself; the two flags keep only one such chain alive across start and
 * stop calls.
 */
package com.netease.insightar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ARLooper {

    private Handler taskHadler;
    private boolean isRepeating = false;
    private boolean isToStop = false;

    private static final int MSG_UPDATE = 0;

    public ARLooper() {
        isRepeating = false;
        isToStop = false;
        taskHadler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The next message is queued before the native call runs. After a stop request,
                // the pending message still runs the update once more and then clears isRepeating.
                if(!isToStop)
                    taskHadler.sendEmptyMessageDelayed(MSG_UPDATE, 30);
                else
                    isRepeating = false;
                Log.i("", "looper");
                ARLooper.this.onARLooperUpdate();
            }

        };
    }

    public void startRepeating() {
        isToStop = false;
        // If a stop was requested but its last message is still pending, this only clears
        // isToStop, so that chain carries on and no second chain starts.
        if(!isRepeating) {
            isRepeating = true;
            taskHadler.sendEmptyMessageDelayed(MSG_UPDATE, 30);
        }
    }

    public void stopRepeating() {
        isToStop = true;
    }

    private native void onARLooperUpdate();
}
