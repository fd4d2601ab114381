package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

/**
 * TcpHelper 请求的回调
 */
public abstract class TcpResponseHandler {

    public void onCallBack(boolean isTimeout, short sid, short cid, JsonData data) {
        if (isTimeout) {
            onTimeout(null, sid, cid);
        } else {
            onResponse(null, sid, cid, data);
        }
    }

    public abstract void onResponse(String tag, short sid, short cid, JsonData data);

    public void onTimeout(String tag, short sid, short cid) {
    }
}
