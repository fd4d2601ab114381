/*
 * Click handler that cancels closing the live session: it logs, posts ToggleFlag(true) on the
 * default EventBus and dismisses the controller's closeDialog, the same steps the back-key
 * listener takes.
 */
package app.live.roomopen;

import android.view.View;

import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.EventBus;

import app.tortemex.state.ToggleFlag;

public class CloseLiveClickListener implements View.OnClickListener {
    public final RoomOpenLiveController controller;

    public CloseLiveClickListener(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        CLog.i("RoomOpenLiveController", "点击关闭直播-->弹窗取消关闭直播");
        EventBus.getDefault().post(new ToggleFlag(true));
        controller.closeDialog.dismiss();
    }
}
