/*
 * Push receiver that logs each new token and each incoming notification, then lets the base
 * PushClientReceiver handle the notification.
 */
package com.netease.ntunisdk.push;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class RemotePushClientReceiver extends PushClientReceiver {

    public static final String TAG = "NGPush_" + RemotePushClientReceiver.class.getSimpleName();

    @Override
    public void onGetNewToken(Context context, String token) {
        Log.d(TAG, "onGetNewToken");
        Log.d(TAG, "token:" + token);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.d(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage:" + notifyMessage);
        // Set before the super call so that the base handling already sees the forced-show flag.
        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
