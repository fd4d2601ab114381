// Stand-in for the live engine's native RTMP publisher and encoder (not part of this project):
// it "connects" to the push address without network traffic and keeps the stream's counters;
// the stream's states and events come from LiveStream.
package com.netease.cc.newlive.stream;

import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.LogUtil;

public class RtmpLiveStream extends LiveStream {
    private String address = null;

    public RtmpLiveStream(LiveItem liveItem, ICapture capture, NativeVLink vLink, StreamListener listener) {
        super(liveItem, capture, vLink, listener);
    }

    /**
     * Without a configured address the video link's address for this anchor is used.
     */
    @Override
    protected String openPublisher(String url) {
        if (url == null || url.isEmpty()) {
            url = vLink != null ? vLink.getPushUrl(liveItem.liveInfo) : null;
        }
        if (url == null || !url.startsWith("rtmp")) {
            return null;
        }
        address = url;
        LogUtil.LOGF("RtmpLiveStream", "publish " + address + " " + liveItem.videoWidth + "x" + liveItem.videoHeight
                + " " + bitrate + "kbps mute=" + audioMuted);
        return address;
    }

    @Override
    protected void closePublisher() {
        LogUtil.LOGF("RtmpLiveStream", "close " + address);
        address = null;
    }
}
