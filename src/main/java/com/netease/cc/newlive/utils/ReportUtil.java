/*
 * Builds a flat JSON event record and writes it through LOGF under the tag [report], so reports
 * follow LOGF's file logging switch.
 */
package com.netease.cc.newlive.utils;

import com.netease.cc.newlive.ccliveengine.LiveItem;

import org.json.JSONObject;

/**
 * Engine event reports. The report server is outside the engine, so reports go to the engine
 * log.
 */
public class ReportUtil {
    public static void report(String json) {
        LogUtil.LOGF("[report]", json);
    }

    public static void reportLiveEvent(LiveItem.LiveInfo liveInfo, int code, int arg1, int arg2) {
        try {
            JSONObject obj = new JSONObject();
            // A null liveInfo reports ccid 0; a JSON error is printed as a stack trace and the
            // report is dropped.
            obj.put("ccid", liveInfo != null ? liveInfo.ccid : 0);
            obj.put("type", "[new_cc_live]");
            obj.put("code", code);
            obj.put("arg1", arg1);
            obj.put("arg2", arg2);
            report(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
