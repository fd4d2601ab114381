/*
 * Runs the checks that must pass before going live, in a fixed order, and reports each stage to a
 * StartLiveCallback. startLive stores its arguments in public fields so onEvent can rerun it
 * unchanged after the microphone permission result arrives. Each failed check stops the run and
 * either hands off to another screen or reports failure. The last step installs this object as
 * ScreenRecorder's captureCallback and launches the system capture prompt. onCaptureGranted then
 * copies the stored fields into the LiveInfoManager singleton and reports success, while
 * onCaptureDenied reports failure.
 */
package app.cc.sdk.live;

import app.cc.sdk.auth.RealNameEvent;
import app.cc.sdk.live.listener.StartLiveCallback;
import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;
import app.model.Marker;
import app.userinfo.UserInfoManager;
import sdk.lib.record.auth.zhima.AuthCallbackHolder;
import sdk.record.app.live.core.ScreenRecorder;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开播前检查：实名认证 -> 麦克风权限 -> 录屏授权，全部通过后由回调打开直播间
 */
public class LiveStarter implements ScreenRecorder.CaptureCallback {

    //录屏授权请求码，见 ScreenRecorder.onActivityResult
    public static final int REQUEST_CAPTURE = 1;

    public String gameId;
    public String gameName;
    public LiveInfoManager.LiveQuality quality;
    public StartLiveCallback callback;

    /**
     * The callback and its activity must be non-null. The fields are overwritten on every call,
     * including the rerun from onEvent, which passes them back as they are.
     */
    public void startLive(String gameId, String gameName, LiveInfoManager.LiveQuality quality, StartLiveCallback callback) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.quality = quality;
        this.callback = callback;
        Activity activity = callback.activity;
        // Disables the start button before any check, so every later path must end in onFailure,
        // onSuccess or a handoff that keeps it disabled.
        callback.onStart();

        // 未实名：先走实名认证，通过后开播页在 onResume 时重新点击开播
        if (RealNameConfig.getAuthStatus() != 2) {
            // Any auth status other than 2 counts as not verified, so an unknown status also
            // routes to verification.
            CLog.i("OpenLiveInterceptorChain", "未实名，进入实名认证");
            // AuthCallbackHolder gets a RealNamePassedTask, which posts RealNameEvent(1) when run.
            // onWaiting is used rather than onFailure, so the start button stays disabled.
            AuthCallbackHolder.set(new RealNamePassedTask(), null);
            callback.onWaiting();
            activity.startActivity(ZhimaAuthActivity.buildIntent(activity));
            return;
        }

        // hashCode() is the request key. onEvent compares Marker.reqHashCode against it, so the
        // result must come back to this same LiveStarter instance.
        if (!LiveAppUtils.checkMicPermission(activity, hashCode())) {
            CLog.i("OpenLiveInterceptorChain", "没有录音权限");
            // 权限页的结果以 Marker 发回（按 hashCode 认领），授权后继续开播
            LiveAppUtils.registerBus(this);
            // A null message re-enables the button without a toast, while the bus registration
            // stays in place for the permission result.
            callback.onFailure(null);
            return;
        }

        // The projection manager and this callback are stored on the shared ScreenRecorder
        // instance before the prompt is launched, so both are already set when a result arrives.
        // REQUEST_CAPTURE tags that activity result.
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ScreenRecorder.instance.mediaProjectionManager = manager;
        ScreenRecorder.instance.captureCallback = this;
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Marker marker) {
        // Markers from other requests are ignored, and the subscription stays registered.
        if (marker.reqHashCode != hashCode()) {
            return;
        }
        // Unregistering first means a denied result leaves no subscription behind. A granted one
        // re-enters startLive, which registers again only if the microphone check still fails.
        LiveAppUtils.unregisterBus(this);
        // A denied permission ends here, since onFailure in startLive already re-enabled the
        // button.
        if (marker.granted) {
            startLive(gameId, gameName, quality, callback);
        }
    }

    @Override
    public void onCaptureDenied() {
        // A null message re-enables the button and shows no toast.
        callback.onFailure(null);
    }

    @Override
    public void onCaptureGranted() {
        CLog.i("OpenLiveInterceptorChain", "录屏已授权，开播");
        LiveInfoManager info = LiveInfoManager.getInstance();
        // liveUrl 保存游戏分类，liveId 保存游戏名（直播间与网页按此读取）
        info.liveUrl = gameId;
        info.liveId = gameName;
        info.quality = quality;
        // Both fan counts start at the user's current followerNum.
        info.initialFansNum = UserInfoManager.getInstance().followerNum;
        info.currentFansNum = info.initialFansNum;
        // The id is parsed with StringUtils.toInt, so an empty or non-numeric gameId reaches
        // onSuccess as 0.
        callback.onSuccess(StringUtils.toInt(gameId));
    }

    /**
     * Runnable handed to AuthCallbackHolder. Posting RealNameEvent(1) on the default bus is all it
     * does.
     */
    public static class RealNamePassedTask implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new RealNameEvent(1));
        }
    }
}
