// Stand-in for the live engine's native video link (the anchor's session with the video
// servers; not part of this project). It keeps the link state and names the push address.
package com.netease.cc.newlive.stream;

import android.content.Context;

import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.LogUtil;

public class NativeVLink {
    private final Context context;
    private boolean linked = false;
    private String title = "";
    private int multLiveFlag = 0;

    public NativeVLink(Context context) {
        this.context = context;
    }

    public void setLiveTitle(String title) {
        this.title = title;
    }

    public void accessVideoLink() {
        linked = true;
        LogUtil.LOGF("NativeVLink", "access video link");
    }

    public void exitVideoLink() {
        linked = false;
    }

    public void setMultLiveFlag(int flag) {
        multLiveFlag = flag;
    }

    public boolean isLinked() {
        return linked;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The push address of this anchor on the local stand-in media server, or null while the link
     * is not open.
     */
    public String getPushUrl(LiveItem.LiveInfo info) {
        if (!linked) {
            return null;
        }
        int id = info.ccid != 0 ? info.ccid : info.uid;
        return "rtmp://127.0.0.1:1935/live/" + id + (multLiveFlag != 0 ? "?conmic=" + multLiveFlag : "");
    }

    public void destroy() {
        linked = false;
    }
}
