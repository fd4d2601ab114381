/*
 * Turns each stage of LiveStarter's checks into UI changes on the settings activity. onStart
 * disables the start button and shows loading, onWaiting leaves the button disabled, onFailure
 * re-enables it, and onSuccess opens the room.
 */
package app.cc.sdk.live.listener;

import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;

import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import com.netease.cc.common.config.UserConfig;
import sdk.record.app.event.ConfigUpdateEvent;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

/**
 * 开播检查结果：进行中禁用开播按钮，成功后打开直播间（直播间启动后会关闭设置页）
 */
public class StartLiveCallback {
    public final LiveSettingActivity activity;

    public StartLiveCallback(LiveSettingActivity activity) {
        this.activity = activity;
    }

    public void onStart() {
        LiveSettingActivity.accessStartLiveButton(activity).setEnabled(false);
        LiveSettingActivity.accessShowLoading(activity, "");
    }

    /**
     * 去做实名等其他页面，按钮保持禁用
     */
    public void onWaiting() {
        // Calls accessOnResumeDoing without touching the button.
        LiveSettingActivity.accessOnResumeDoing(activity);
    }

    /**
     * A null or empty message skips the toast, which is how LiveStarter reports failures that need
     * no text.
     */
    public void onFailure(String message) {
        LiveSettingActivity.accessOnResumeDoing(activity);
        LiveSettingActivity.accessStartLiveButton(activity).setEnabled(true);
        if (StringUtils.isNotEmpty(message)) {
            LiveAppUtils.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    public void onSuccess(int gameType) {
        // accessOnResumeDoing runs first on every exit path of the flow.
        LiveSettingActivity.accessOnResumeDoing(activity);
        CCRecordLiveSDKMgr mgr = CCRecordLiveSDKMgr.getInstance();
        // Without an SDK manager instance, the flow falls back to onFailure, which re-enables the
        // button.
        if (mgr == null) {
            onFailure(null);
            return;
        }
        // 直播间聊天需要礼物配置
        EventBus.getDefault().post(new ConfigUpdateEvent("game_gift_config"));
        // The CCID is parsed with toInt, so a missing or non-numeric id is sent as 0. gameType is
        // the already parsed game id.
        mgr.onOpenRoom(activity, gameType, StringUtils.toInt(UserConfig.getUserCCID()));
    }
}
