// Stand-in for the CC screen recorder's callback (a recording engine, not part of this project).
package com.netease.cc.screen_record.codec;

import org.json.JSONObject;

public interface IRecordCallback {
    void onStart();

    void onEvent(int event, JSONObject info);

    void onError(int code, String msg);

    void onStop();
}
