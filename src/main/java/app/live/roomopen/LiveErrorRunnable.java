/*
 * Puts the live screen into an error state and then ends the session quietly. When run, it flags
 * LiveInfoManager as recording and disables the toolbar buttons and content of the controller's
 * liveView. It collapses the view if the anchor had it collapsed, shows errorMessage in the tip
 * text, and finally calls finishLiveSilently.
 */
package app.live.roomopen;

import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import app.live.helper.LiveAppUtils;

public class LiveErrorRunnable implements Runnable {
    public final RoomOpenLiveController controller;
    public final String errorMessage;

    public LiveErrorRunnable(RoomOpenLiveController controller, String errorMessage) {
        this.controller = controller;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        CLog.e("RoomOpenLiveController", "onliveError ");
        // StopLiveConfirmListener reads this flag: once it is set, confirming a stop calls
        // ServiceHolder.stop() instead of finishLive().
        LiveInfoManager.getInstance().isRecording = true;
        if (controller.liveView != null) {
            LiveAppUtils.setViewEnabled(controller.liveView.findViewById(R.id.btn_toolbar_person), false);
            LiveAppUtils.setViewEnabled(controller.liveView.findViewById(R.id.btn_toolbar_share), false);
            LiveAppUtils.setViewEnabled(controller.liveView.findViewById(R.id.btn_toolbar_mic), false);
            LiveAppUtils.setViewEnabled(controller.liveView.findViewById(R.id.btn_toolbar_live_pause), false);
            LiveAppUtils.setViewEnabled(controller.liveView.findViewById(R.id.btn_toolbar_chat_fold), false);
            LiveAppUtils.setViewEnabled(controller.liveView.findViewById(R.id.layout_toolbar_content), false);
            if (controller.liveView.anchorCollapsed) {
                controller.liveView.setCollapsed(true);
            }
            TextView tvLiveTip = (TextView) controller.liveView.findViewById(R.id.tv_live_tip);
            if (tvLiveTip != null) {
                tvLiveTip.setVisibility(View.VISIBLE);
                tvLiveTip.setText(errorMessage);
            }
        }
        // Runs even when liveView is null, so the session is finished whether or not the UI could
        // be updated.
        controller.finishLiveSilently();
    }
}
