/*
 * Confirm button of the stop-live dialog. If LiveInfoManager is not flagged as recording, it calls
 * finishLive. If the flag is set, as LiveErrorRunnable does on error, it stops the service through
 * ServiceHolder.stop instead. In both cases the closeDialog is dismissed afterwards.
 */
package app.live.roomopen;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.LiveInfoManager;

import app.manager.ServiceHolder;

public class StopLiveConfirmListener implements View.OnClickListener {

    public final RoomOpenLiveController controller;

    public StopLiveConfirmListener(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        CLog.i("RoomOpenLiveController", "stoplive confirm");
        boolean isRecording = LiveInfoManager.getInstance().isRecording;
        if(!isRecording){
            this.controller.finishLive();
            controller.closeDialog.dismiss();
        }else{
            CLog.i("RoomOpenLiveController", "isLiveError close live and destory sdk");
            ServiceHolder.stop();
            controller.closeDialog.dismiss();
        }
    }
}
