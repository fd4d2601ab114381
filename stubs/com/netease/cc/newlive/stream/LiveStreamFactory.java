// Stand-in for the live engine's stream factory, which picks the native RTMP publisher (not part
// of this project): it builds the stand-in RtmpLiveStream.
package com.netease.cc.newlive.stream;

import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;

public class LiveStreamFactory {
    public static LiveStream create(LiveItem liveItem, ICapture capture, NativeVLink vLink, LiveStream.StreamListener listener) {
        return new RtmpLiveStream(liveItem, capture, vLink, listener);
    }
}
