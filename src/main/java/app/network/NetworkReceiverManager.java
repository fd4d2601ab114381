/*
 * Holds one phone-network receiver and one phone-state receiver, both created when the lazily
 * built shared instance is constructed. The static registerReceiver2 helper registers any receiver
 * with any filter on the application context, and unregisterReceivers removes the two held
 * receivers from that same context.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import app.manager.AppContext;

import com.netease.cc.broadcast.PhoneNetworkReceiver;
import com.netease.cc.broadcast.PhoneStateReceiver;

/**
 * @ClassName NetworkReceiverManager
 * @Description 持有网络状态和电话状态广播接收器，负责其注册与注销
 */
public class NetworkReceiverManager {
	
	/**
	 * Null until the first getInstance call creates it.
	 */
	public static NetworkReceiverManager instance;
	
	public PhoneNetworkReceiver phoneNetworkReceiver = new PhoneNetworkReceiver();
	public BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
	
	/**
	 * The outer null test skips the lock once the instance exists, and the inner test keeps two
	 * threads that both saw null from each building one.
	 */
	public static NetworkReceiverManager getInstance() {
	    if (instance == null) {
	        synchronized (NetworkReceiverManager.class) {
	            if (instance == null) {
	                instance = new NetworkReceiverManager();
	            }
	        }
	    }
	    return instance;
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * The inner catch means the state receiver is still unregistered when the network receiver was
	 * never registered or was already removed.
	 */
	public void unregisterReceivers() {
		try {
			try {
				AppContext.getApplication().unregisterReceiver(phoneNetworkReceiver);
			} catch (IllegalArgumentException ex) {
				// ignore
			}
			AppContext.getApplication().unregisterReceiver(phoneStateReceiver);
		} catch (IllegalArgumentException ex) {
		}
	}

	public static void registerReceiver2(BroadcastReceiver receiver,
			IntentFilter filter) {
		AppContext.getApplication().registerReceiver(receiver, filter);
	}
}
