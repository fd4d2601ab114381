/*
 * Turns a JSON description of a local notification into alarms registered with NativePushManager.
 * The constructor parses the JSON into package-private fields. StartPush then reads those fields
 * and picks one of four schedules: one-shot alarms on chosen weekdays of this or next week,
 * one-shot alarms on the nth weekday of a month, several hourly-staggered weekly alarms, or one
 * weekly alarm. Each alarm is created, given its time and rule, then started under a name built
 * from the name field, so that alarms from one data set stay apart.
 */
package com.netease.ntunisdk.push;

import android.util.Log;

import com.netease.pushclient.NativePushManager;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushData {
    /**
     * Prefix of every alarm name; StartPush and StartMonthRepeatAlarm add suffixes to it.
     */
    String name;
    int ID;
    int PushTime_Hour;
    int PushTime_Minute;
    int RepeatCount;
    int RepeatInterval;
    /**
     * Weekday bit mask with bit 0 for Monday through bit 6 for Sunday; ParseFromJson builds it and
     * StartPush reads it back.
     */
    int RepeatCycle;
    /**
     * Occurrence numbers within the month, passed on as DAY_OF_WEEK_IN_MONTH. It is null when the
     * key holds JSON null or an empty array, which sends StartPush to the other schedules.
     */
    int[] RepeatWeekOfMonth;
    /**
     * A value above 0 selects the one-shot weekday schedule; 2 shifts that schedule one week
     * ahead.
     */
    int WeekSwitch;
    String PushMessage;
    String ActivityName;

    /**
     * The first missing or mistyped key throws JSONException, which is only logged. Every field
     * read after that point keeps its default of 0 or null.
     */
    private void ParseFromJson(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            ID = obj.getInt("ID");
            name = obj.getString("name");
            PushTime_Hour = obj.getInt("PushTime_Hour");
            PushTime_Minute = obj.getInt("PushTime_Minute");
            RepeatCount = obj.getInt("RepeatCount");
            RepeatInterval = obj.getInt("RepeatInterval");
            WeekSwitch = obj.getInt("WeekSwitch");
            {
                // get throws for a missing key, so only an explicit JSON null reaches the
                // every-day branch below.
                Object no = obj.get("RepeatCycle");
                if (no != null && no != JSONObject.NULL) {
                    JSONArray repeatAry = obj.getJSONArray("RepeatCycle");
                    RepeatCycle = 0;
                    for (int i = 0; i < repeatAry.length(); ++i) {
                        // Maps day numbers 1 to 7 onto bits 0 to 6 and ignores any other value;
                        // for example [1, 3, 7] gives 1 + 4 + 64 = 69.
                        switch (repeatAry.getInt(i)) {
                            case 1://Monday
                                RepeatCycle |= (1 << 0);
                                break;
                            case 2:
                                RepeatCycle |= (1 << 1);
                                break;
                            case 3:
                                RepeatCycle |= (1 << 2);
                                break;
                            case 4:
                                RepeatCycle |= (1 << 3);
                                break;
                            case 5:
                                RepeatCycle |= (1 << 4);
                                break;
                            case 6:
                                RepeatCycle |= (1 << 5);
                                break;
                            case 7://Sunday
                                RepeatCycle |= (1 << 6);
                                break;
                            default:
                                break;
                        }
                    }
                }else {
                    // every day of the week
                    RepeatCycle = (1 << 0)|(1 << 1)|
                            (1 << 2)|(1 << 3)|
                            (1 << 4)|(1 << 5)|
                            (1 << 6);
                }
            }
            {
                Object no = obj.get("RepeatWeekOfMonth");
                if (no != null && no != JSONObject.NULL) {
                    JSONArray rary = obj.getJSONArray("RepeatWeekOfMonth");
                    if (rary != null && rary.length() > 0) {
                        RepeatWeekOfMonth = new int[rary.length()];
                        for (int i = 0; i < rary.length(); ++i)
                            RepeatWeekOfMonth[i] = rary.getInt(i);
                    } else
                        RepeatWeekOfMonth = null;
                }else
                    RepeatWeekOfMonth = null;
            }
            PushMessage = obj.getString("PushMessage");
            ActivityName = obj.getString("ActivityName");
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Branches are tried in order: WeekSwitch first, then a non-empty RepeatWeekOfMonth, then
     * RepeatCount, then a single weekly alarm. Only the first match runs.
     */
    public void StartPush() {
        if (WeekSwitch > 0) {
            final Calendar now = Calendar.getInstance();
            final Calendar call = Calendar.getInstance();
            // With Monday as first day, the DAY_OF_WEEK set below falls within the
            // Monday-to-Sunday week of the calendar's date, so the loop covers one such week.
            call.setFirstDayOfWeek(Calendar.MONDAY);
            // A value of 2 moves the target week seven days ahead, so the alarms go to next week
            // instead of this one.
            if (WeekSwitch == 2)
                call.add(Calendar.DAY_OF_MONTH, 7);
            for (int i = 0; i < 7; ++i)
                if (((1 << i) & RepeatCycle) > 0) {
                    int wd;
                    // Converts the bit index to a Calendar constant: i = 0..5 gives MONDAY (2)
                    // through SATURDAY (7), and i = 6 gives SUNDAY (1).
                    if (i == 6) wd = Calendar.SUNDAY;
                    else wd = (i + Calendar.MONDAY);
                    {
                        call.set(Calendar.DAY_OF_WEEK, wd);
                        call.set(Calendar.HOUR_OF_DAY, PushTime_Hour);
                        call.set(Calendar.MINUTE, PushTime_Minute);
                        call.set(Calendar.SECOND, 0);
                        // Weekday times at or before now are skipped, so no alarm is made for a
                        // day that has already passed.
                        if (call.compareTo(now) > 0) {
                            // For example, name "daily" with WeekSwitch 1 and MONDAY (2) gives
                            // "daily12".
                            String alarmname = name + WeekSwitch + wd;
                            if (NativePushManager.newAlarm(alarmname, ActivityName, PushMessage, "")) {
                                NativePushManager.setAlarmTime(alarmname, PushTime_Hour, PushTime_Minute);
                                // Fires once on the computed date; the month passed is Calendar's
                                // zero-based MONTH.
                                NativePushManager.setOnce(alarmname, call.get(Calendar.YEAR), call.get(Calendar.MONTH), call.get(Calendar.DAY_OF_MONTH));
                                if (!NativePushManager.startAlarm(alarmname)) {
                                    Log.e(TAG, "nativePushSample Start newAlarm err");
                                }
                            }
                        }
                    }
                }
        } else {
            if (RepeatWeekOfMonth != null && RepeatWeekOfMonth.length > 0) {
                for (int i = 0; i < RepeatWeekOfMonth.length; ++i) {
                    int th = RepeatWeekOfMonth[i];
                    // Each set weekday bit yields one alarm per entry, so two entries and three
                    // weekdays give six alarms.
                    if ((RepeatCycle & (1 << 0)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.MONDAY);
                    if ((RepeatCycle & (1 << 1)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.TUESDAY);
                    if ((RepeatCycle & (1 << 2)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.WEDNESDAY);
                    if ((RepeatCycle & (1 << 3)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.THURSDAY);
                    if ((RepeatCycle & (1 << 4)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.FRIDAY);
                    if ((RepeatCycle & (1 << 5)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.SATURDAY);
                    if ((RepeatCycle & (1 << 6)) > 0)
                        StartMonthRepeatAlarm(th, Calendar.SUNDAY);
                }
            } else if (RepeatCount > 0) {
                // The starting hour rises by one after each alarm that newAlarm accepts.
                // PushTime_Hour 20 with RepeatCount 3 gives alarms name0, name1 and name2 at 20,
                // 21 and 22.
                int st = PushTime_Hour;
                for (int i = 0; i < RepeatCount; ++i) {
                    String alarmname = name + i;
                    if (NativePushManager.newAlarm(alarmname, ActivityName, PushMessage, "")) {
                        NativePushManager.setAlarmTime(alarmname, st, PushTime_Minute);
                        NativePushManager.setWeekRepeat(alarmname, RepeatCycle);
                        st++;
                        if (!NativePushManager.startAlarm(alarmname)) {
                            Log.e(TAG, "nativePushSample Start newAlarm err");
                        }
                    } else {
                        Log.e(TAG, "nativePushSample newAlarm err");
                    }
                }
            } else {
                // Fallback: one alarm named exactly name, repeating weekly on the RepeatCycle
                // days.
                String alarmname = name;
                if (NativePushManager.newAlarm(alarmname, ActivityName, PushMessage, "")) {
                    NativePushManager.setAlarmTime(alarmname, PushTime_Hour, PushTime_Minute);
                    NativePushManager.setWeekRepeat(alarmname, RepeatCycle);
                    if (!NativePushManager.startAlarm(alarmname)) {
                        Log.e(TAG, "nativePushSample Start newAlarm err");
                    }
                } else {
                    Log.e(TAG, "nativePushSample newAlarm err");
                }
            }
        }
    }

    public LocalPushData(String jsonStr) {
        ParseFromJson(jsonStr);
    }

    /**
     * Schedules a one-shot alarm on the next nth occurrence of weekday wd, named name + th + wd;
     * for example th 2 with TUESDAY (3) appends "23".
     */
    private void StartMonthRepeatAlarm(int th, int wd) {
        Calendar day = GetNthOfMonth(th, wd, PushTime_Hour, PushTime_Minute);
        String alarmname = name + th + wd;
        if (NativePushManager.newAlarm(alarmname, ActivityName, PushMessage, "")) {
            NativePushManager.setAlarmTime(alarmname, PushTime_Hour, PushTime_Minute);
            NativePushManager.setOnce(alarmname, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            if (!NativePushManager.startAlarm(alarmname))
                Log.e(TAG, "nativePushSample Start newAlarm err");
        }
    }

    /**
     * Resolves the nth dayOfWeek of the current month at hour:minute:00. If that moment has
     * already passed, it recomputes the date in the next month.
     */
    private Calendar GetNthOfMonth(int nth, int dayOfWeek, int hour, int minute) {

        final Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(System.currentTimeMillis());
        startCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        startCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, nth);
        startCal.set(Calendar.HOUR_OF_DAY, hour);
        startCal.set(Calendar.MINUTE, minute);
        startCal.set(Calendar.SECOND, 0);

        // already passed this month, move to next month
        if (System.currentTimeMillis() > startCal.getTimeInMillis()) {
            int thisMonth = startCal.get(Calendar.MONTH);
            if (thisMonth >= 12) {
                startCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR) + 1);
                startCal.set(Calendar.MONTH, 1);
                startCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                startCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, nth);
                startCal.set(Calendar.HOUR_OF_DAY, hour);
                startCal.set(Calendar.MINUTE, minute);
                startCal.set(Calendar.SECOND, 0);
            } else {
                // In December, thisMonth + 1 is 12, which the default lenient Calendar rolls into
                // January of the next year. The weekday fields are set again after the month so
                // that the date is resolved from nth and dayOfWeek.
                startCal.set(Calendar.MONTH, thisMonth + 1);
                startCal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                startCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, nth);
                startCal.set(Calendar.HOUR_OF_DAY, hour);
                startCal.set(Calendar.MINUTE, minute);
                startCal.set(Calendar.SECOND, 0);
            }
        }
        return startCal;
    }

    private static final String TAG = "PushTag";
}
