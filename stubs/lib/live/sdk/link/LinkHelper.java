// Stand-in for the mic-link (co-streaming) SDK, not part of this project: it only keeps whether
// the link was started.
package lib.live.sdk.link;

import com.netease.cc.common.log.CLog;

/**
 * 连麦功能入口；本 SDK 未带连麦组件，只记录开关
 */
public class LinkHelper {

    public static boolean started;

    public static void start() {
        started = true;
        CLog.i("LinkController", "start");
    }

    public static void stop() {
        started = false;
    }
}
