// Stand-in for the live engine's beauty/face/hand/sticker processors (native, not part of this
// project). It keeps the settings it is sent (messages 143-146, 204-213) and draws nothing.
package com.netease.cc.newlive.processor;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class AuxProcessor {
    private final Map<Integer, Object> settings = new HashMap<>();

    public void onMessage(Message msg) {
        if ((msg.what >= 143 && msg.what <= 146) || (msg.what >= 204 && msg.what <= 213)) {
            settings.put(msg.what, msg.obj);
        }
    }

    public Object getSetting(int what) {
        return settings.get(what);
    }

    public void release() {
        settings.clear();
    }
}
