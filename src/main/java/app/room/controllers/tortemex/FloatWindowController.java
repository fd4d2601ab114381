/*
 * Shows and hides the floating room window in answer to lifecycle calls and EventBus events, by
 * sending message 1 (show) or 0 (hide) to a FloatWindowHandler that does the window work.
 * ScreenRecorder.instance.started is the shared switch the show path requires. pendingShow, set by
 * onLiveIntent and cleared by onIntentBack, gates every message, so nothing is shown before a live
 * intent arrives. The controller joins the bus in onStart and leaves it in onDestroy.
 */
package app.room.controllers.tortemex;

import app.model.Flag;
import sdk.record.app.live.core.ScreenRecorder;
import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;
import app.tortemex.room.StatefulController;
import app.tortemex.state.ToggleFlag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatWindowController extends StatefulController {

    /**
     * Read by FloatWindowHandler before each message; while false, both show and hide messages are
     * dropped.
     */
    public boolean pendingShow = false;

    public FloatWinParam winParam;

    public View.OnAttachStateChangeListener attachListener = new FloatWindowAttachListener(this);

    @SuppressLint("HandlerLeak")
    public Handler handler = new FloatWindowHandler(this);

    public FloatWindowController() {
        this.winParam = new FloatWinParam();
    }

    @Override
    public void onStart() {
        super.onStart();
        LiveAppUtils.registerBus(this);
    }

    @Override
    public void onLiveIntent(Intent intent, RecordLiveParam liveInfo) {
        pendingShow = true;
    }

    @Override
    public void onRefresh() {
        // Sets the shared started flag before posting show, because the handler's show branch does
        // nothing while it is false.
        if (LiveAppUtils.checkNetworkAvailable(AppContext.getApplication())) {
            Log.i("FloatWindowController", "float window  : has float window permission!!!", true);
            ScreenRecorder.instance.started = true;
            handler.sendEmptyMessage(1);
        } else {
            ScreenRecorder.instance.started = false;
            Log.w("FloatWindowController", "float window  : no float window permission!!!", true);
        }
    }

    @Override
    public void onDestroy() {
        ScreenRecorder.instance.started = false;
        LiveAppUtils.unregisterBus(this);
        AppResHelper.removeSmallWindow(AppContext.getApplication(), true);
        handler.removeCallbacksAndMessages(null);
        stateHolder.setState(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Flag event) {
        // A true value hides the window; a false value shows it again only while started is still
        // set.
        if (event.value) {
            handler.sendEmptyMessage(0);
        } else if (ScreenRecorder.instance.started) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onIntentBack(Intent intent, boolean killProcess) {
        super.onIntentBack(intent, killProcess);

        this.pendingShow = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleFlag event) {
        if (event.enabled) {
            ///创建/显示 窗口
            if (LiveAppUtils.checkNetworkAvailable(AppContext.getApplication())) {
                ScreenRecorder.instance.started = true;
                handler.sendEmptyMessage(1);
            }
        } else {
            ScreenRecorder.instance.started = false;
            handler.sendEmptyMessage(0);
        }

    }

}
