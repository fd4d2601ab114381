/*
 * Lazily creates one instance, which logs each connectivity broadcast with the current network
 * type; refreshHosts only logs the list it gets.
 */
package lib.live.base.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.manager.AppContext;
import app.sdk.resource.AppResHelper;

import com.netease.cc.common.log.Log;

import java.util.List;

/**
 * 记录网络事件；getInstance 时在 Application 上注册网络变化的 receiver (SdkController.destroy 注销)
 */
public class NetworkEventHelper {

    public static NetworkEventHelper instance;

    public BroadcastReceiver receiver;

    /**
     * Synchronized, so two concurrent first calls cannot register two receivers.
     */
    public static synchronized NetworkEventHelper getInstance() {
        if (instance == null) {
            instance = new NetworkEventHelper();
            instance.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Uses the static instance, which is set before the receiver is registered.
                    instance.logEvent("connectivity " + AppResHelper.getNetworkType(context));
                }
            };
            // Registered on the application context, so it outlives any activity until it is
            // unregistered.
            AppContext.getApplication().registerReceiver(instance.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        return instance;
    }

    public void logEvent(String event) {
        Log.i("NetworkEvent", event, true);
    }

    /**
     * 本 SDK 不带 HttpDNS，解析失败的域名交给系统重新解析
     */
    public void refreshHosts(List<String> hosts) {
        logEvent("refresh hosts " + hosts);
    }
}
