/*
 * Watches the screen-capture MediaProjection: when the projection stops, it logs the event and
 * calls showLiveError on the controller, so losing capture is reported as a live error.
 */
package app.live.roomopen;

import android.media.projection.MediaProjection;

import com.netease.cc.common.log.CLog;

public class MediaProjectionCallback extends MediaProjection.Callback {
    public final RoomOpenLiveController controller;

    public MediaProjectionCallback(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onStop() {
        super.onStop();
        CLog.i("RoomOpenLiveController", "mediaProjectionCallback-->失效");
        controller.showLiveError();
    }
}
