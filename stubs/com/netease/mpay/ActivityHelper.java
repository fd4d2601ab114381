// Stand-in for the MPay SDK's screen helper: it builds no views of its own (the framework does)
// and keeps how many login windows are attached and when the user last touched one.
package com.netease.mpay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ActivityHelper {
    public static int attachedWindows;
    public static long lastTouchTime;

    public static View createView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    public static void onTouch(MotionEvent ev) {
        lastTouchTime = ev.getEventTime();
    }

    public static void onFinish() {
    }

    public static void onAttached() {
        attachedWindows++;
    }

    public static void onDetached() {
        attachedWindows--;
    }
}
