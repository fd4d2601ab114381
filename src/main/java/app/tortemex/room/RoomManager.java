/*
 * Creates the room's controllers in a fixed order and relays activity, intent, view and live
 * events to all of them, and also reacts to two EventBus events. It joins the bus after the base
 * constructor has registered the controllers, and dispatchIntentBack removes it. release destroys
 * each controller, clears queued posts, empties the map and drops the host, after which posted
 * actions are rejected. A few named hooks reach single controllers by key or through global state.
 */
package app.tortemex.room;

import app.live.helper.LiveAppUtils;
import app.tortemex.core.RoomNetworkController;
import app.tortemex.core.RoomShareController;
import app.tortemex.core.RoomViewerController;
import app.tortemex.chat.ChatPauseHelper;
import app.tortemex.chat.RoomChatController;
import app.tortemex.state.ToggleFlag;
import app.room.controllers.tortemex.FloatWindowController;
import app.live.roomopen.RoomOpenLiveController;
import app.sdk.live.room.controllers.state.RoomStateController;
import app.sdk.live.room.event.AuthStateEvent;
import app.sdk.live.room.event.RoomStatusEvent;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomManager extends ControllerManager<RoomController> {

    public RoomManager(ControllerHost host) {
        super(host);
        // Runs after registerControllers, so the bus delivers events only once every controller
        // exists.
        LiveAppUtils.registerBus(this);
    }

    /**
     * liveInfo must be non-null, because its ids are stored before any controller is called.
     */
    public void dispatchLiveIntent(Intent intent, RecordLiveParam liveInfo) {
        // The room and channel ids that the live start, stop and reports send.
        LiveInfoManager.getInstance().minQuality = liveInfo.roomId;
        LiveInfoManager.getInstance().maxQuality = liveInfo.channelId;
        // FloatWindowController sets pendingShow here, and its handler needs that flag before it
        // acts on any message.
        for (BaseController c : this.controllers.values()) {
            c.onLiveIntent(intent, liveInfo);
        }
    }

    @Override
    public void registerControllers() {
        // Registration order is dispatch order. These keys are the tags that getController and
        // findController take, so onStartLiveSuccess depends on the share key staying as it is.
        addController("roomcontrollers.RoomOpenLiveController", new RoomOpenLiveController()); //开播请求
        addController("roomcontrollers.RoomStateController", new RoomStateController()); //房间状态
        addController("roomcontrollers.FloatWindowController", new FloatWindowController());
        addController("roomcontrollers.RoomMsgController", new RoomChatController());
        addController("roomcontrollers.RoomViewerController", new RoomViewerController());
        addController("roomcontrollers.RoomNetworkController", new RoomNetworkController());
        addController("roomcontrollers.RoomShareController", new RoomShareController());
    }

    public void dispatchActive(boolean active) {
        for (BaseController c : this.controllers.values()) {
            c.setActive(active);
        }
    }

    public void pauseAll() {
        for (RoomController c : this.controllers.values()) {
            c.onPause();
        }
    }

    public void refreshAll2() {
        for (RoomController c : this.controllers.values()) {
            c.onReset();
        }
    }

    public void release() {
        // The override is empty, so this call does nothing here.
        setActive(false);

        for (BaseController c : this.controllers.values()) {
            c.onDestroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // After clearing, later dispatches reach no controller, and the null host makes
        // isValidAction reject every post2 and postDelayed.
        this.controllers.clear();
        this.host = null;
    }

    public void dispatchIntentBack(Intent intent, boolean killProcess) {
        for (BaseController c : this.controllers.values()) {
            c.onIntentBack(intent, killProcess);
        }
        // The manager leaves the bus only here, so AuthStateEvent and RoomStatusEvent stop
        // arriving once the room goes back.
        LiveAppUtils.unregisterBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthStateEvent event) {
        // Only state 1 triggers onResume2, where, for example, RoomViewerController subscribes to
        // its broadcasts.
        if (event.state == 1) {
            for (RoomController c : this.controllers.values()) {
                c.onResume2();
            }
        }
    }

    public void dispatchIntent(Intent newIntent) {
        for (BaseController c : this.controllers.values()) {
            c.onNewIntent(newIntent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RoomStatusEvent event) {
        // Only status 1 reaches the controllers, as onStop2.
        if (event.status == 1) {
            for (RoomController c : this.controllers.values()) {
                c.onStop2();
            }
        }
    }

    public void dispatchViewCreated(View contentView) {
        for (BaseController c : this.controllers.values()) {
            c.onViewCreated(contentView);
        }
    }

    public void dispatchLayoutChanged(int newLayout) {
        for (BaseController c : this.controllers.values()) {
            c.onLayoutChanged(newLayout);
        }
    }

    public void dispatchViewRemoved(View contentView) {
        for (BaseController c : this.controllers.values()) {
            c.onViewRemoved(contentView);
        }
    }

    public void dispatchFullScreen(boolean fullScreen) {
        for (RoomController c : this.controllers.values()) {
            c.setFullScreen(fullScreen);
        }
    }

    @Override
    public void setActive(boolean active) {
    }

    /**
     * The server accepted the start: the share row and the open-live hint go up.
     */
    public void onStartLiveSuccess() {
        // The cast assumes the controller under this key is a RoomShareController; the lookup
        // returns null when it is not registered or after release.
        RoomShareController share = (RoomShareController) getController("roomcontrollers.RoomShareController");
        if (share != null) {
            share.onLiveStarted();
        }
    }

    /**
     * The live was stopped: the room chat is marked paused.
     */
    public void onFinishLive() {
        ChatPauseHelper.setPaused(true);
    }

    /**
     * The end page is about to show: the float window is hidden.
     */
    public void onShowEndActivity() {
        // Delivered on the main thread to FloatWindowController, which clears the started flag and
        // sends a hide message; that message runs only while pendingShow is set.
        EventBus.getDefault().post(new ToggleFlag(false));
    }

}
