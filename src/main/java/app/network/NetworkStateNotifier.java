/*
 * Runnable that announces a network state change. It sends a local broadcast carrying the state
 * and posts a NetworkStateEvent of type 1 with the new state. On state 1 it also calls the shared
 * NetworkEventHandler. It then records the new state as the last type and clears the receiver's
 * first-connect flag.
 */
package app.network;

import sdk.record.app.event.NetworkEventHandler;
import sdk.record.app.monitor.tracker.EventTracker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.broadcast.PhoneNetworkReceiver;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName NetworkStateNotifier
 * @Description 网络状态变更的时候抛出事件，做一些网络变更的操作
 */
public class NetworkStateNotifier implements Runnable {
	
	public final int networkState;
	public final PhoneNetworkReceiver receiver;
	public final Context context;
	
	public NetworkStateNotifier(PhoneNetworkReceiver receiver, int networkState, Context context) {
		this.receiver = receiver;
		this.networkState = networkState;
		this.context = context;
	}

	@Override
	public void run() {
		EventTracker.getInstance().track("PhoneNetworkReceiver");
		Intent intent = new Intent("com.netease.cc.network.state.change");
		intent.putExtra("networkstate", networkState);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		
		// lastNetworkType is read here before the last line overwrites it, so extra holds the
		// previous state. Reversing that order would make extra equal to state.
		EventBus.getDefault().post(new NetworkStateEvent(1, networkState, PhoneNetworkReceiver.lastNetworkType));
		
		if (networkState == 1) {
		    // The handler is created on the first run that sees state 1.
		    if (NetworkEventHandler.instance == null) {
		        NetworkEventHandler.instance = new NetworkEventHandler();
		    }
		    NetworkEventHandler.instance.onNetworkChanged();
		}
		
		receiver.isFirstConnect = false;
		PhoneNetworkReceiver.lastNetworkType = networkState;
	}
}
