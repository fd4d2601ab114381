/*
 * Turns one TCP reply for a sid and cid into a result code, reason, serial number and the raw
 * JSON. A null reply becomes the timeout code -100. The accessors return the "data" payload, and
 * the optSucc forms first require success().
 */
package com.netease.cc.common.tcp.event;

import android.support.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventObject {
    public static final int TCP_TIMEOUT_RESULT_CODE = -100;
    public JsonData mData;
    public int result = -1;
    public String reason = "";
    public int serialNumber = 0;
    public short sid;
    public short cid;

    public EventObject(short sid, short cid, JsonData data) {
        this.sid = sid;
        this.cid = cid;
        // A null payload means no reply arrived, so result becomes TCP_TIMEOUT_RESULT_CODE and
        // mData stays null.
        if (data == null) {
            this.result = TCP_TIMEOUT_RESULT_CODE;
        } else {
            this.mData = data;
            // Missing keys fall back to result -1, reason "" and serial 0, so a reply without
            // "result" counts as failed.
            this.result = mData.mJsonData.optInt("result", -1);
            this.reason = mData.mJsonData.optString("reason", "");
            this.serialNumber = mData.mJsonData.optInt("serial_number", 0);
        }
        if (result != 0) {
            Log.d("TCP", this.toString(), true);
        }
    }

    @Nullable
    public JSONObject optData() {
        return (mData != null && mData.mJsonData != null) ? mData.mJsonData.optJSONObject("data") : null;
    }

    @Nullable
    public JSONArray optSuccArray() {
        if (success() && mData != null && mData.mJsonData != null) {
            return mData.mJsonData.optJSONArray("data");
        }
        return null;
    }

    @Nullable
    public JSONObject optSuccData() {
        return success() ? optData() : null;
    }

    public boolean success() {
        return result == 0;
    }

    @Override
    public String toString() {
        return "Event{" +
                "result=" + result +
                ", serialNumber=" + serialNumber +
                ", reason='" + reason + '\'' +
                ", sid=" + (sid & 0xFFFF) +
                ", cid=" + (cid & 0xFFFF) +
                ", mData=" + (mData != null ? mData.toString() : "null") +
                '}';
    }
}
