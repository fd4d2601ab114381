/*
 * Enters the room at most once per live intent. The entered flag blocks repeat entries and is
 * cleared when the intent goes back, so the next live intent can enter again.
 */
package app.sdk.live.room.controllers.state;

import android.content.Intent;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

import org.greenrobot.eventbus.EventBus;

import app.sdk.live.room.event.AuthStateEvent;
import app.sdk.live.room.event.RoomStatusEvent;
import app.tortemex.room.RoomController;

/**
 * Room state: once the live intent of the bound service has reached every controller, the room
 * is entered: the controllers refresh (float window, chat), then AuthStateEvent(1) (viewer count)
 * and RoomStatusEvent(1) (start of the live) are posted.
 */
public class RoomStateController extends RoomController {

    public boolean entered = false;

    @Override
    public void onLiveIntent(Intent intent, RecordLiveParam liveInfo) {
        // Posted, so the controllers after this one get the intent before the room is entered.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                enterRoom();
            }
        }, 0);
    }

    public void enterRoom() {
        // With no manager the flag stays false, so a later call can still enter.
        if (entered || manager == null) {
            return;
        }
        // Set before the refresh and the posts, so a call made during them returns at once.
        entered = true;
        CLog.i("RoomStateController", "enter room");
        // refreshAll is called before either event is posted.
        manager.refreshAll();
        EventBus.getDefault().post(new AuthStateEvent(1));
        EventBus.getDefault().post(new RoomStatusEvent(1));
    }

    @Override
    public void onIntentBack(Intent intent, boolean killProcess) {
        entered = false;
    }
}
