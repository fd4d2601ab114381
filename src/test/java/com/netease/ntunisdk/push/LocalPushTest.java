/*
 * Feeds LocalPushServices the JSON schedules the game sends and reads back the alarms it sets
 * through Robolectric's ShadowAlarmManager. The setup step makes a resumed activity UnityPlayer's
 * current activity, starts the push services and idles the looper before any schedule is sent.
 * push() clears the recorded alarms, sends one schedule and turns every alarm into a Calendar
 * after checking its minute and message. The tests cover a week of chosen days, one weekday of
 * this week, hourly repeats and the nth weekday of a month. They also check that a fired alarm
 * shows a notification and that StopAllLocalPush removes every alarm.
 */
package com.netease.ntunisdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Local push schedules as Unity sends them, set as alarms through the push SDK. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The current activity is set, as the game would set it, before the push services start.
        UnityPlayer.currentActivity = activity;
        LocalPushServices.StartPushServices();
        ShadowLooper.idleMainLooper();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The minute is always 30 and RepeatInterval 0. cycle and weekOfMonth are spliced in raw, so
     * callers pass JSON text such as "[1,2]", "[]" or "null". In these tests, weekSwitch 2 means
     * next week's days and 1 means this week's; 0 combined with a cycle and a week of month gives
     * a monthly alarm, and 0 with a count gives repeats.
     */
    private static String schedule(String name, int hour, int count, int weekSwitch, String cycle, String weekOfMonth) {
        return "{\"ID\":1,\"name\":\"" + name + "\",\"PushTime_Hour\":" + hour + ",\"PushTime_Minute\":30,"
                + "\"RepeatCount\":" + count + ",\"RepeatInterval\":0,\"WeekSwitch\":" + weekSwitch
                + ",\"RepeatCycle\":" + cycle + ",\"RepeatWeekOfMonth\":" + weekOfMonth
                + ",\"PushMessage\":\"Come back\",\"ActivityName\":\"com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin\"}";
    }

    private List<Calendar> push(String json) {
        // Clearing first means only the alarms from this one schedule are read back.
        alarms.getScheduledAlarms().clear();
        LocalPushServices.StartLocalPush(json);
        ShadowLooper.idleMainLooper();
        List<Calendar> times = new ArrayList<Calendar>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(30, c.get(Calendar.MINUTE));
            // alarm.operation is the alarm's PendingIntent; its saved intent carries the text
            // under the "message" extra.
            assertEquals("Come back", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
            times.add(c);
        }
        return times;
    }

    @Test
    public void nextWeekSetsOneAlarmPerChosenDay() {
        long now = System.currentTimeMillis();
        // All seven days with WeekSwitch 2, expecting one alarm per listed day at 10:30.
        List<Calendar> times = push(schedule("w", 10, 0, 2, "[1,2,3,4,5,6,7]", "null"));
        assertEquals(7, times.size());
        Set<Integer> days = new HashSet<Integer>();
        for (Calendar c : times) {
            assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
            // Each alarm must lie after now and within two weeks, a window that holds every day of
            // the following week whatever day the test runs.
            assertTrue(c.getTimeInMillis() > now && c.getTimeInMillis() < now + 14 * AlarmManager.INTERVAL_DAY);
            days.add(c.get(Calendar.DAY_OF_WEEK));
        }
        // Seven distinct DAY_OF_WEEK values show that no day received two alarms.
        assertEquals(7, days.size());
    }

    @Test
    public void thisWeeksSundayIsTheComingOneWhereWeeksStartOnSunday() {
        // With the US locale, weeks start on Sunday, which is the case this test covers.
        Locale.setDefault(Locale.US);
        Calendar sunday = Calendar.getInstance();
        // Moves forward to the next Sunday, or stays on today if today is Sunday: from a Wednesday
        // (4), (1 − 4 + 7) % 7 = 3 days ahead.
        sunday.add(Calendar.DAY_OF_MONTH, (Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        sunday.set(Calendar.HOUR_OF_DAY, 23);
        sunday.set(Calendar.MINUTE, 30);
        boolean ahead = sunday.after(Calendar.getInstance());
        // Cycle [7] with WeekSwitch 1 names this week's Sunday, so 7 stands for Sunday and 1 for
        // Monday in these schedules.
        List<Calendar> times = push(schedule("s", 23, 0, 1, "[7]", "null"));
        assertEquals(ahead ? 1 : 0, times.size()); // only late on Sunday itself is it past
        if (ahead) {
            assertEquals(sunday.get(Calendar.DAY_OF_YEAR), times.get(0).get(Calendar.DAY_OF_YEAR));
        }
    }

    @Test
    public void repeatCountSetsHourlyDailyAlarms() {
        long now = System.currentTimeMillis();
        // RepeatCount 3 starting at 20:30, with no cycle and an empty week-of-month list.
        List<Calendar> times = push(schedule("r", 20, 3, 0, "null", "[]"));
        assertEquals(3, times.size());
        Set<Integer> hours = new HashSet<Integer>();
        for (Calendar c : times) {
            hours.add(c.get(Calendar.HOUR_OF_DAY));
            // Every day: the next one comes within a day (after 20:30 the first is tomorrow's).
            assertTrue(c.getTimeInMillis() > now && c.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY);
        }
        // The three alarms fall at 20:30, 21:30 and 22:30, one hour apart.
        assertEquals(new HashSet<Integer>(Arrays.asList(20, 21, 22)), hours);
    }

    @Test
    public void monthlyNthWeekdayAndStopAll() {
        // Cycle [5] with week of month [2] asks for the second Friday of a month at 9:30.
        List<Calendar> times = push(schedule("m", 9, 0, 0, "[5]", "[2]"));
        assertEquals(1, times.size());
        assertEquals(Calendar.FRIDAY, times.get(0).get(Calendar.DAY_OF_WEEK));
        assertEquals(2, times.get(0).get(Calendar.DAY_OF_WEEK_IN_MONTH));
        assertTrue(times.get(0).getTimeInMillis() > System.currentTimeMillis());
        // When it fires, the message shows.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // This clears every alarm still set, including the monthly one just fired.
        LocalPushServices.StopAllLocalPush();
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
