/*
 * Reads the listener name carried by the delete broadcast and passes it to
 * NotificationKitManager.cancelNotificationTask, logging it on the way when debug logging is on.
 */
package com.netease.sdk.notificationkit.core;

import static com.netease.sdk.notificationkit.common.Constant.ACTION_NOTIFICATION_DEL;
import static com.netease.sdk.notificationkit.utils.NotificationLogger.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.sdk.notificationkit.NotificationKitManager;

/**
 * 用户滑动删除下载通知栏时，取消该Listener对应的刷新任务
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores null intents and any other action, so a stray broadcast cancels nothing.
        if (intent == null || !ACTION_NOTIFICATION_DEL.equals(intent.getAction())) {
            return;
        }
        // The extra is keyed by the action name and holds the listener name (NotificationFactory).
        String listenerName = intent.getStringExtra(ACTION_NOTIFICATION_DEL);
        d("通知栏被删除: " + listenerName);
        NotificationKitManager.getInstance().cancelNotificationTask(listenerName);
    }
}
