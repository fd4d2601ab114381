/*
 * Callback base for TCP requests: onCallBack routes to onTimeout or onResponse according to the
 * timeout flag.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

/**
 * TcpHelper 请求的回调，带请求或订阅时的 tag
 */
public abstract class TcpResponseHandler {

    public void onCallBack(String tag, boolean isTimeout, short sid, short cid, JsonData data) {
        // On timeout the data argument is not passed on.
        if (isTimeout) {
            onTimeout(tag, sid, cid);
        } else {
            onResponse(tag, sid, cid, data);
        }
    }

    public abstract void onResponse(String tag, short sid, short cid, JsonData data);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onTimeout(String tag, short sid, short cid) {
    }
}
