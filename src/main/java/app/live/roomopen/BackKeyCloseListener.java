/*
 * Keeps the live session running when the back key is pressed on the close-live dialog: it logs,
 * posts ToggleFlag(true) on the default EventBus and dismisses the controller's closeDialog.
 */
package app.live.roomopen;

import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.EventBus;

import app.sdk.ui.dialog.EffectDialog.BackPressListener;
import app.tortemex.state.ToggleFlag;

public class BackKeyCloseListener implements BackPressListener {
    public final RoomOpenLiveController controller;

    public BackKeyCloseListener(RoomOpenLiveController controller) {
        this.controller = controller;
    }

    @Override
    public void onBackPressed() {
        CLog.i("RoomOpenLiveController", "点击返回键-->弹窗取消关闭直播");
        EventBus.getDefault().post(new ToggleFlag(true));
        controller.closeDialog.dismiss();
    }
}
