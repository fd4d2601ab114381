/*
 * Incoming TCP message event whose toString renders sid, cid and payload as one JSON object.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.tcp.event.EventObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到的 TCP 消息 (WebHelper 转给网页 onRecvServiceData)
 */
public class ActEvent extends EventObject {

    public ActEvent(short sid, short cid, JsonData data) {
        super(sid, cid, data);
    }

    /**
     * {"sid":..,"cid":..,"data":{..}}
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // sid, cid and mData come from EventObject. The mask turns a negative short into its
            // unsigned value, so -1 becomes 65535.
            json.put("sid", sid & 0xFFFF);
            json.put("cid", cid & 0xFFFF);
            // A null payload becomes an empty object, so the data key is always present.
            json.put("data", mData != null ? mData.mJsonData : new JSONObject());
        } catch (JSONException e) {
            // keys are plain
        }
        return json.toString();
    }
}
