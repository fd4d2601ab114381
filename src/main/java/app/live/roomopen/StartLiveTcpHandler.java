/*
 * Receives the TCP reply to a start-live request. A response is logged and passed, with its sid
 * and cid, to the static RoomOpenLiveController.onStartLiveResponse. A timeout posts message 2 to
 * the main handler, which LiveMessageHandler treats as a failed start. It also reports a "timeout"
 * begin-live result with the user UID and the min and max quality from LiveInfoManager.
 */
package app.live.roomopen;

import android.os.Message;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.live.LiveInfoManager;

import app.common.util.ReportUtil;

public class StartLiveTcpHandler extends TcpResponseHandler{
    public final RoomOpenLiveController controller;

    public StartLiveTcpHandler(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(final String tag, final short sid, final short cid, final JsonData jsonData) {
        CLog.i("RoomOpenLiveController", ""+"request start live... response:" + jsonData, Boolean.valueOf(false));
        RoomOpenLiveController.onStartLiveResponse(controller, jsonData ,sid,cid);
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        CLog.e("RoomOpenLiveController", "start live failed!! ----- start live tcp(sid:" + sid + ",cid:" + cid + ") timeout!", true);
        Message.obtain(controller.mainHandler, 2).sendToTarget();
        ReportUtil.sendBeginLiveRes("timeout",UserConfig.getUserUID(), String.valueOf(LiveInfoManager.getInstance().minQuality),String.valueOf( LiveInfoManager.getInstance


                ().maxQuality));
    }

}
