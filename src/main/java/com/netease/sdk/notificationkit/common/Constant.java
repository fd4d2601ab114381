/*
 * Shared constants: task states, speed modes, the request code used for the notification's
 * PendingIntents, the delete-broadcast action, and the id and name of the notification channel.
 */
package com.netease.sdk.notificationkit.common;

public class Constant {
    public static final String Version = "1.2.3";
    /** 处于初始化状态 */
    public static final int NOTIFICATION_INIT = -1;
    /** 处于开始状态 */
    public static final int NOTIFICATION_START = 0;
    /** 处于成功停止状态 */
    public static final int NOTIFICATION_STOP = 1;
    /** 处于非正常停止状态 */
    public static final int NOTIFICATION_STOP_NOT_SUC = 2;
    /** 平均速度 */
    public final static int SPEED_AVG = 1;
    /** 瞬时速度 */
    public final static int SPEED_INSTANT = 2;
    /** 下载通知栏PendingIntent的请求码 */
    public final static int NOTIFY_ID = 163631;
    public final static long NOTIFICATION_FLUSH_TIME = 1500L;
    /** 删除通知栏的处理指令 */
    public static final String ACTION_NOTIFICATION_DEL = "ACTION_NOTIFICATION_DEL";
    /**
     * NotificationFactory uses this as the id of the channel it creates and posts to on API 26 and
     * up; NOTIFICATION_NAME is that channel's visible name.
     */
    public static final String NOTIFICATION_ID = "netease_download_notification_id";
    public static final String NOTIFICATION_NAME = "netease_download_notification_name";
    public static final String NOTIFICATION_PROGRESS_TITLE = "NOTIFICATION_PROGRESS_TITLE";
}
