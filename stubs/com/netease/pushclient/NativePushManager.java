// Stand-in for the push SDK's local alarms (its push service is not part of this project): each
// named alarm holds its activity, message, time and either one date or a weekday mask, and
// startAlarm sets it on the system AlarmManager for its next time. When it fires, AlarmReceiver
// shows the message as a notification that opens the named activity and sets a weekday alarm again.
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class NativePushManager {
    public static final String ACTION_ALARM = "com.netease.pushclient.ALARM";

    static class Alarm {
        String activityName, message;
        int hour, minute;
        int year = -1, month, day;
        int weekMask;
        PendingIntent operation;
    }

    private static final Map<String, Alarm> alarms = new LinkedHashMap<String, Alarm>();
    private static int nextRequestCode;

    public static boolean newAlarm(String name, String activityName, String message, String extra) {
        if (PushManager.context == null || name == null) {
            return false;
        }
        Alarm alarm = new Alarm();
        alarm.activityName = activityName;
        alarm.message = message;
        alarms.put(name, alarm);
        return true;
    }

    public static void setAlarmTime(String name, int hour, int minute) {
        Alarm alarm = alarms.get(name);
        if (alarm != null) {
            alarm.hour = hour;
            alarm.minute = minute;
        }
    }

    public static void setOnce(String name, int year, int month, int day) {
        Alarm alarm = alarms.get(name);
        if (alarm != null) {
            alarm.year = year;
            alarm.month = month;
            alarm.day = day;
        }
    }

    /** mask: bit 0 Monday .. bit 6 Sunday. */
    public static void setWeekRepeat(String name, int mask) {
        Alarm alarm = alarms.get(name);
        if (alarm != null) {
            alarm.weekMask = mask;
        }
    }

    public static boolean startAlarm(String name) {
        Alarm alarm = alarms.get(name);
        if (alarm == null) {
            return false;
        }
        long when = nextTime(alarm);
        if (when < 0) {
            return false;
        }
        Context ctx = PushManager.context;
        Intent intent = new Intent(ctx, AlarmReceiver.class).setAction(ACTION_ALARM)
                .putExtra("name", name).putExtra("activity", alarm.activityName).putExtra("message", alarm.message);
        alarm.operation = PendingIntent.getBroadcast(ctx, nextRequestCode++, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Weekday alarms are set again for their next day when they fire.
        am.set(AlarmManager.RTC_WAKEUP, when, alarm.operation);
        return true;
    }

    public static void removeAllAlarms() {
        Context ctx = PushManager.context;
        for (Alarm alarm : alarms.values()) {
            if (alarm.operation != null && ctx != null) {
                ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
            }
        }
        alarms.clear();
    }

    /** The next moment the alarm fires, or -1 for a one-off date already past or an empty mask. */
    private static long nextTime(Alarm alarm) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (alarm.year >= 0) {
            c.set(alarm.year, alarm.month, alarm.day);
            return c.after(now) ? c.getTimeInMillis() : -1;
        }
        for (int i = 0; i < 8; i++) {
            // Calendar.MONDAY (2) is bit 0, Calendar.SUNDAY (1) bit 6.
            int bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if ((alarm.weekMask & (1 << bit)) != 0 && c.after(now)) {
                return c.getTimeInMillis();
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return -1;
    }

    /** Shows a fired alarm's message; a tap opens its activity. */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("ngpush_local", "Local push", NotificationManager.IMPORTANCE_DEFAULT));
            Intent open = new Intent().setClassName(context, String.valueOf(intent.getStringExtra("activity")));
            Notification n = new Notification.Builder(context, "ngpush_local")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            nm.notify(String.valueOf(intent.getStringExtra("name")).hashCode(), n);
            Alarm alarm = alarms.get(intent.getStringExtra("name"));
            if (alarm != null && alarm.year < 0) {
                startAlarm(intent.getStringExtra("name"));
            }
        }
    }
}
