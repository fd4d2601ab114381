// Stand-in for the push SDK's client receiver (its push service is not part of this project). The
// push service broadcasts a new device token (ACTION_NEW_TOKEN) and each pushed message
// (ACTION_MESSAGE) to the app's receiver, declared in the manifest under the app's ngpush
// permission. A message is shown as a notification unless the app is in front (and not forced to
// show it there); tapping it opens the activity that started push, with the message in its intent.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

import java.util.List;

public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_TOKEN = "com.netease.pushclient.action.NEW_TOKEN";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.action.MESSAGE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MSG = "msg";
    static final String CHANNEL = "ngpush";

    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onGetNewToken(context, intent.getStringExtra(EXTRA_TOKEN));
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            NotifyMessage message = new NotifyMessage();
            message.title = intent.getStringExtra(EXTRA_TITLE);
            message.msg = intent.getStringExtra(EXTRA_MSG);
            onReceiveNotifyMessage(context, message);
        }
    }

    public void onGetNewToken(Context context, String token) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (!forceShowMsgOnFront && isInFront(context)) {
            return;
        }
        Intent tap = new Intent().setClassName(context, PushManager.getNotifyActivity(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(NotifyMessage.EXTRA, message.msg);
        PendingIntent pending = PendingIntent.getActivity(context, message.hashCode(), tap,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(message.title)
                .setContentText(message.msg).setContentIntent(pending).setAutoCancel(true);
        manager.notify(message.hashCode(), builder.build());
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    private static boolean isInFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
