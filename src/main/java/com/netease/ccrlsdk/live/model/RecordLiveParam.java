/*
 * Holds the settings for a recorded live session, set through chained calls such as new
 * RecordLiveParam().roomId(5).liveTitle(t), each of which assigns one field and returns the same
 * instance; unset numbers stay 0 and the title stays null.
 */
package com.netease.ccrlsdk.live.model;

import java.io.Serializable;

public class RecordLiveParam implements Serializable {
    public int gametype = 0;
    public int channelId = 0;
    public int roomId = 0;
    public String liveTitle;

    public RecordLiveParam() {
    }

    public RecordLiveParam channelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public RecordLiveParam gametype(int gametype) {
        this.gametype = gametype;
        return this;
    }

    public RecordLiveParam roomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public RecordLiveParam liveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
        return this;
    }
}
