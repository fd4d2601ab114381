/*
 * Wraps a JSONObject and recycles the wrappers through a LIFO pool of up to 50. obtain takes a
 * pooled instance or creates one, and recycle resets its object and returns it to the pool. The
 * old holder must not use a wrapper after recycling it.
 */
package com.netease.cc.common.tcp;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Map;

/**
 * TCP 请求/返回的 JSON 数据，带对象池
 */
public class JsonData {

    private static final int MAX_POOL_SIZE = 50;
    private static final ArrayDeque<JsonData> sPool = new ArrayDeque<>();

    public JSONObject mJsonData = new JSONObject();

    public static JsonData obtain() {
        synchronized (sPool) {
            JsonData data = sPool.poll();
            return data != null ? data : new JsonData();
        }
    }

    public static JsonData obtain(Map<String, ?> params) {
        JsonData data = obtain();
        if (params != null) {
            // This replaces rather than merges: the pooled instance gets a new object built from
            // the map.
            data.mJsonData = new JSONObject(params);
        }
        return data;
    }

    public static void recycle(JsonData data) {
        if (data == null) {
            return;
        }
        // The reset happens before pooling, so the next holder never sees the previous payload.
        data.mJsonData = new JSONObject();
        synchronized (sPool) {
            // The contains check stops one instance from being pooled twice, which would hand it
            // to two callers. It scans at most 50 entries.
            if (sPool.size() < MAX_POOL_SIZE && !sPool.contains(data)) {
                sPool.push(data);
            }
        }
    }

    /**
     * 返回的 result 为 0
     */
    public boolean success() {
        return optResultCode() == 0;
    }

    public int optResultCode() {
        // A missing or non-numeric result yields -1, so success is false.
        return mJsonData.optInt("result", -1);
    }

    public JSONObject optData() {
        return mJsonData.optJSONObject("data");
    }

    @Override
    public String toString() {
        return mJsonData.toString();
    }
}
