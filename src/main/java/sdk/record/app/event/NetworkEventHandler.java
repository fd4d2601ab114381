/*
 * On a network change, reads the current network type and writes it both to the log and to
 * NetworkEventHelper's event log.
 */
package sdk.record.app.event;

import app.manager.AppContext;
import app.sdk.resource.AppResHelper;

import com.netease.cc.common.log.Log;

import lib.live.base.service.network.NetworkEventHelper;

/**
 * 网络状态变化 (NetworkStateNotifier 状态 1)
 */
public class NetworkEventHandler {

    public static NetworkEventHandler instance;

    public void onNetworkChanged() {
        String type = AppResHelper.getNetworkType(AppContext.getApplication());
        Log.i("NetworkEventHandler", "network changed: " + type, true);
        NetworkEventHelper.getInstance().logEvent("network changed " + type);
    }
}
