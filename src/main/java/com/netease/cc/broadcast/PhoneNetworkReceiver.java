/*
 * Turns Android connectivity broadcasts into app-level network events. A Wi-Fi state broadcast on
 * Android 9 and later is first checked against one Wi-Fi transition, and that transition is
 * dropped. Otherwise the active network decides the path. When a network is connected, the first
 * such broadcast seen by this instance is skipped, and later ones hand the network type to a
 * NetworkStateNotifier run on TaskExecutor. When no network is connected, state -2 is sent both as
 * a local broadcast and as an EventBus event.
 */
package com.netease.cc.broadcast;

import app.network.NetworkStateEvent;
import app.network.NetworkStateNotifier;
import app.thread.TaskExecutor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.cc.common.log.CLog;

import org.greenrobot.eventbus.EventBus;

public class PhoneNetworkReceiver extends BroadcastReceiver {

    /**
     * Per instance, not static: it turns false on the first connected broadcast and nothing in
     * this class sets it back, so a disconnect in between does not re-arm the skip.
     */
    public boolean isFirstConnect = true;
    /**
     * Static, so every instance shares it; it starts at -1.
     */
    public static int lastNetworkType = -1;
    private static final String TAG_CONNECT = "TAG_CONNECT";


    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the Wi-Fi state action goes through this filter; any other action, or a null
        // intent, goes straight to the connectivity check below.
        if (intent != null && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Bundle extras = intent.getExtras();
                if (extras == null){
                    return;
                }
                // The -1 defaults match no WIFI_STATE_* constant, so a broadcast missing either
                // extra never triggers the early return.
                int wifiPreviousState = extras.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
                int wifiStatus = extras.getInt(WifiManager.EXTRA_WIFI_STATE, -1);
                // Only ENABLED followed by DISABLING is dropped, and the return leaves
                // isFirstConnect unchanged and posts nothing.
                if (wifiStatus == WifiManager.WIFI_STATE_DISABLING && wifiPreviousState == WifiManager.WIFI_STATE_ENABLED) {
                    // 只拦截这一种情况的变化 ,其他状态现在不作处理
                    CLog.i(TAG_CONNECT, "拦截9.0才有的 WIFI 状态变化 ,WifiStatus %s ,wifiPreviousState %s ", wifiStatus, wifiPreviousState);
                    return;
                }
            }
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, info is null, and that case takes the disconnected
        // branch just like a network that exists but is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // 跳过首次收到的连接广播
            if (isFirstConnect){
                isFirstConnect = false;
            }else {
                final int networkType = info.getType();
                // The notifier runs through TaskExecutor instead of inside onReceive and is given
                // this receiver, the network type and the context.
                TaskExecutor.execute(new NetworkStateNotifier(this, networkType, context));
            }
        } else {
            // The value -2 stands for "disconnected" on both channels, so local-broadcast
            // listeners and EventBus subscribers get the same state.
            Intent broadcastIntent = new Intent("com.netease.cc.network.state.change");
            broadcastIntent.putExtra("networkstate", -2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            NetworkStateEvent event = new NetworkStateEvent(-2);
            EventBus.getDefault().post(event);
        }
    }
}
