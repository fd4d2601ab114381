/*
 * Adapter that routes LiveUtils.log2File calls into the app log at info level, using key as the
 * tag.
 */
package app.live.roomopen;

import com.netease.cc.common.log.CLog;
import com.netease.cc.newlive.LiveUtils;

public class LiveUtilsLogger implements LiveUtils {
    public LiveUtilsLogger(RoomOpenLiveController controller) {}

    @Override
    public void log2File(String key, String msg) {
        CLog.i(key, msg ,true);
    }
}
