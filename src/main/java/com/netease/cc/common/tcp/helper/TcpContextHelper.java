/*
 * Stamps a request with a process-wide sequence number under the context key. An atomic counter
 * keeps the numbers unique across threads.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.tcp.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 给请求加上递增的 context 序号
 */
public class TcpContextHelper {

    public static final String KEY_CONTEXT = "context";
    private static final AtomicInteger sContextNum = new AtomicInteger(0);

    public static int addContextNum(short sid, short cid, JsonData data) {
        // Null data returns 0 and does not use up a number.
        return data == null ? 0 : addContextNum(sid, cid, data.mJsonData);
    }

    public static int addContextNum(short sid, short cid, JSONObject json) {
        // The counter is incremented before use, so the first number handed out is 1.
        int num = sContextNum.incrementAndGet();
        // A null object still consumes a number, which is returned but written nowhere.
        if (json != null) {
            try {
                json.put(KEY_CONTEXT, num);
            } catch (JSONException e) {
                // plain key
            }
        }
        return num;
    }
}
