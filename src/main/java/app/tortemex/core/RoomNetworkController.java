/*
 * Listens on the event bus from onStart to onDestroy and mirrors connectivity onto one view.
 * netView only exists between view creation and removal, and updateNetView ignores calls outside
 * that span.
 */
package app.tortemex.core;

import android.view.View;

import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.network.NetworkStateEvent;
import app.sdk.resource.AppResHelper;
import app.tortemex.room.RoomController;

/**
 * Network state in the float window: the viewer/net box is enabled while connected and greyed
 * (disabled) while offline.
 */
public class RoomNetworkController extends RoomController {

    public View netView;

    @Override
    public void onStart() {
        LiveAppUtils.registerBus(this);
    }

    @Override
    public void onViewCreated(View contentView) {
        netView = contentView.findViewById(R.id.rl_viewer_net);
        // Seeds the view from the current connection, since the view may be created after the last
        // event.
        updateNetView(AppResHelper.isNetworkConnected(AppContext.getApplication()));
    }

    @Override
    public void onViewRemoved(View contentView) {
        netView = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStateEvent event) {
        // Type -2 greys the view and type 1 enables it; any other type leaves it unchanged.
        if (event.type == -2) {
            updateNetView(false);
        } else if (event.type == 1) {
            updateNetView(true);
        }
    }

    public void updateNetView(boolean connected) {
        if (netView != null) {
            netView.setEnabled(connected);
        }
    }

    @Override
    public void onDestroy() {
        LiveAppUtils.unregisterBus(this);
    }
}
