/*
 * Holds the sid, cid and JSON of a TCP timeout. checkEvent widens the shorts, so a field holding
 * 65535 never matches (short)-1.
 */
package com.netease.cc.common.tcp.event;

import com.netease.cc.common.tcp.JsonData;

public class TCPTimeoutEvent {
    public int cid;
    public JsonData jsonData;
    public int sid;

    public boolean checkEvent(short sid, short cid) {
        return this.sid == sid && this.cid == cid;
    }

    @Override
    public String toString() {
        return "TCPTimeoutEvent{" +
                "cid=" + cid +
                ", sid=" + sid +
                ", jsonData=" + (jsonData != null ? jsonData.mJsonData : "null") +
                '}';
    }
}
