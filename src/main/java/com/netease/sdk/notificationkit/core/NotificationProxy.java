/*
 * Plain holder that NotificationFactory fills with the builder, the built notification and the
 * NotificationManager.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;

public class NotificationProxy {

    public Notification.Builder builder;

    public Notification notification;

    public NotificationManager notificationManager;

}
