/*
 * Main-thread dispatcher for live-session control messages, keyed by msg.what 1 to 7, each named
 * in its case's log line. A start success (1) subscribes to events, requests the config once
 * through canStart, notifies the manager, cancels the pending network check (6) and the start
 * timeout (7), and shows a toast. Failure (2), engine restart (3), stop (4) and engine init plus
 * start (5) are passed to the controller. Message 6 shows an error only when the device is
 * offline, and 7 becomes a failure message if the session is still not live.
 */
package app.live.roomopen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;

public class LiveMessageHandler extends Handler {
    public final RoomOpenLiveController controller;

    public LiveMessageHandler(RoomOpenLiveController roomOpenLiveController, Looper mainLooper) {
        super(mainLooper);
        this.controller = roomOpenLiveController;
    }

    @Override
    @RequiresApi(api = 21)
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                CLog.i("RoomOpenLiveController", "msg_start_live_success");
                controller.subscribeLiveEvents();
                if (controller.canStart) {
                    // The flag is cleared before the request, so later success messages do not
                    // request the live config again.
                    controller.canStart = false;
                    controller.requestLiveConfig();
                }
                controller.manager.onStartLiveSuccess();
                // The start has succeeded, so the queued network check and waiting-timeout
                // messages must not fire.
                removeMessages(6);
                removeMessages(7);
                LiveAppUtils.showToast(AppContext.getApplication(), AppResHelper.getFormattedString(R.string.ccrlsdk_tip_start_live_success, new Object[0]), 0);
                break;
            case 2:
                CLog.i("RoomOpenLiveController", "msg_start_live_failed");
                RoomOpenLiveController.handleStartLiveFail(controller, msg);
                break;
            case 3:
                CLog.i("RoomOpenLiveController", "msg_restart_engine");
                controller.restartEngine(false);
                break;
            case 4:
                CLog.i("RoomOpenLiveController", "msg_stop_live");
                controller.finishLive();
                break;
            case 5:
                CLog.i("RoomOpenLiveController", "msg_init_engine");
                controller.initEngine();
                controller.pushUserInfo();
                controller.mMagicEngine.accessVideoLink();
                controller.mMagicEngine.startLive(controller.buildLiveConfig());
                break;
            case 6:
                CLog.i("RoomOpenLiveController", "msg_check_network_error_stop_live");
                if (!AppResHelper.isNetworkConnected(AppContext.getApplication())) {
                    controller.showLiveError();
                    return;
                }
                return;
            case 7:
                CLog.i("RoomOpenLiveController", "msg_start_live_waiting_timeout");
                if (!controller.isLiving()) {
                    CLog.e("RoomOpenLiveController", "start live failed!! ----- start live waiting timeout!", Boolean.valueOf(true));
                    // Posting message 2 sends a timed-out start down the same failure path as an
                    // explicit failure, handled by handleStartLiveFail.
                    Message.obtain(controller.mainHandler, 2).sendToTarget();
                }
            default:
        }
    }
}
