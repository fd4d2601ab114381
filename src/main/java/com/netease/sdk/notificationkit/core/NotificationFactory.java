/*
 * Builds the download notification and returns it inside a NotificationProxy with its builder and
 * the NotificationManager, without posting it; the caller calls notify. On API 26 and up it first
 * creates a channel; on older versions it uses the builder without a channel. Both paths set the
 * same content: a "prepare" title, a progress bar at 0 of 100, a tap intent that reopens the app
 * and a delete intent that broadcasts the listener name.
 */
package com.netease.sdk.notificationkit.core;

import static com.netease.sdk.notificationkit.common.Constant.ACTION_NOTIFICATION_DEL;
import static com.netease.sdk.notificationkit.common.Constant.NOTIFICATION_ID;
import static com.netease.sdk.notificationkit.common.Constant.NOTIFICATION_NAME;
import static com.netease.sdk.notificationkit.common.Constant.NOTIFY_ID;
import static com.netease.sdk.notificationkit.utils.NotificationLogger.d;
import static com.netease.sdk.notificationkit.utils.NotificationUtils.getString;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.netease.sdk.notificationkit.R;

public class NotificationFactory {

    /**
     * 创建默认下载通知栏
     * @param context           上下文对象
     * @param listenerName      Listener对象的标识
     * @return                  NotificationProxy 通知栏对象
     */
    public static NotificationProxy createNotification(Context context, String listenerName) {
        d("开始创建下载通知栏");
        NotificationProxy notification;

        // Android O introduced notification channels, so only that path creates one and passes its
        // id to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = getNotificationOnAndroidO(context, listenerName);
        } else {
            notification = getNotificationOnAndroidJ(context, listenerName);
        }
        d("创建下载通知栏成功");
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationProxy getNotificationOnAndroidO(Context context, String listenerName) {
        // 实例化intent对象，指定启动了哪一个
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setClass replaces the launch component with the class of the given context, so a tap
        // opens that class. getLaunchIntentForPackage returns null for a package without a
        // launcher activity, and this call would then throw.
        intent.setClass(context, context.getClass());
        // 指定Flag, 其中FLAG_ACTIVITY_CLEAR_TOP标识在堆栈中位置之上都必须清除, FLAG_ACTIVITY_SINGLE_TOP标识已经最顶部创建不再创建
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 通过getActivity方法获得PendingIntent对象。
        PendingIntent pIntent ;

        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added;
        // FLAG_UPDATE_CURRENT reuses the pending intent for NOTIFY_ID and refreshes its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else  {
            pIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationProxy proxy = new NotificationProxy();

        // 优先使用名为notificationkit的drawable作为小图标
        Resources resources = context.getResources();

        // getIdentifier returns 0 when the app has no drawable named notificationkit, which
        // selects the app icon in the else branch below.
        int tinyIcon = resources.getIdentifier("notificationkit", "drawable", context.getPackageName());

        // Creating a channel whose id already exists is allowed, so this runs on every call.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(channel);

        Notification.Builder notificationBuilder = new Notification.Builder(context, NOTIFICATION_ID);

        // 设置Builder不同的状态

        Notification notification;

        // The two branches differ only in the small icon.
        if (tinyIcon != 0) {
            // setOnlyAlertOnce means later notify calls with the same id update the bar without
            // alerting again; setProgress(100, 0, false) starts a determinate bar at 0.
            notification = notificationBuilder.setContentTitle(getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(tinyIcon) // 只能用纯Alpha图层资源
                    .setOngoing(false) //允许滑动删除
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, listenerName))
                    .build();
        } else {
            notification = notificationBuilder.setContentTitle(getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(context.getApplicationInfo().icon) // 只能用纯Alpha图层资源
                    .setOngoing(false) //允许滑动删除
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, listenerName))
                    .build();
        }
        // The builder is kept so the bar can be updated and rebuilt later; the manager posts
        // builder.build(), not the notification built here.
        proxy.builder = notificationBuilder;
        proxy.notification = notification;
        proxy.notificationManager = manager;
        return proxy;
    }

    /**
     * Used below API 26: there is no channel, and the tap intent carries only FLAG_UPDATE_CURRENT,
     * while the delete intent still gets FLAG_IMMUTABLE.
     */
    private static NotificationProxy getNotificationOnAndroidJ(Context context, String listenerName) {
        // 实例化intent对象，指定启动了哪一个
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setClass(context, context.getClass());
        // 指定Flag, 其中FLAG_ACTIVITY_CLEAR_TOP标识在堆栈中位置之上都必须清除, FLAG_ACTIVITY_SINGLE_TOP标识已经最顶部创建不再创建
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 通过getActivity方法获得PendingIntent对象。
        PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationProxy proxy = new NotificationProxy();

        // 优先使用名为notificationkit的drawable作为小图标
        Resources resources = context.getResources();
        int tinyIcon = resources.getIdentifier("notificationkit", "drawable", context.getPackageName());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This builder constructor takes no channel id, since channels do not exist below O.
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        // 设置Builder不同的状态

        Notification notification;
        if (tinyIcon != 0) {
            notification = notificationBuilder.setContentTitle(getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(tinyIcon) // 只能用纯Alpha图层资源
                    .setOngoing(false) //允许滑动删除
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, listenerName))
                    .build();
        } else {
            notification = notificationBuilder.setContentTitle(getString(context, R.string.netease_notificationkit_sdk__download_prepare)).setContentText("")
                    .setSmallIcon(context.getApplicationInfo().icon) // 只能用纯Alpha图层资源
                    .setOngoing(false) //允许滑动删除
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false)
                    .setDefaults(8)
                    .setDeleteIntent(createOnDismissedIntent(context, NOTIFY_ID, listenerName))
                    .build();
        }
        proxy.builder = notificationBuilder;
        proxy.notification = notification;
        proxy.notificationManager = manager;
        return proxy;
    }

    /**
     * 删除通知栏的时候需要绑定一个删除的事件
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId, String listenerName) {
        // The action string doubles as the extra key, and the value is the listener name, so the
        // delete receiver can tell which listener's notification was dismissed; the broadcast is
        // built on the application context.
        Intent intent = new Intent(ACTION_NOTIFICATION_DEL);
        intent.putExtra(ACTION_NOTIFICATION_DEL, listenerName);
        return PendingIntent.getBroadcast(
                context.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


}
