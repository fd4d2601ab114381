/*
 * Drives an Android progress notification for a download by polling a listener for a JSON status
 * (code, size, bytes) and reposting the notification through the builder and manager held by the
 * proxy. The constructor starts a Timer that runs the periodic task at once and then every refresh
 * interval. The task shares speed state (start time, previous size) and the started flag with the
 * one-shot final update in initiativeFlushNotification. That method cancels the periodic timer,
 * resets the shared state and posts a final "finished" or "stopped" notification 1.5 seconds later
 * on a second timer. Every post and cancel uses listenName.hashCode() as the notification id.
 */
package com.netease.sdk.notificationkit.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.R;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance per listened name; its two Timer threads are its own and are cancelled once the
 * periodic task ends or the final flush has run.
 */
@SuppressWarnings("UnusedDeclaration")
public class NotificationTask {

    /**
     * Runs the periodic refresh task; cancelled on completion, by initiativeFlushNotification, or
     * when scheduling fails.
     */
    private final Timer timer;
    /**
     * Runs only the single delayed final update; it cancels itself afterwards, so a later schedule
     * call on it throws and is caught.
     */
    @SuppressWarnings("UnusedDeclaration")
    private final Timer singleTimer;
    /**
     * Fixed at 1 by the constructor, so initiativeFlushNotification always uses average speed
     * since startTime; the mode argument reaches only the periodic task.
     */
    private final int speedMode;
    /**
     * Set when a tick reports code 0; a code 1 finishes the notification only if it was seen
     * first.
     */
    private boolean started;
    /**
     * Bytes at the previous tick for interval speed mode; -1 means no earlier tick, so the first
     * speed is measured from 0.
     */
    private long preSize = -1;
    /**
     * The time in milliseconds of the first tick (the download start), or -1 before it.
     */
    private long startTime = -1;
    private long mFreshInterval = 1000;
    /**
     * Once set, periodic ticks still poll the listener but stop posting progress.
     */
    private boolean canceled = false;

    private NotificationListener listener;
    private NotificationProxy proxy;
    private String listenName;

    public NotificationTask(long freshInterval, int mode, String name, NotificationListener listener, NotificationProxy proxy, Context context) {
        started = false;
        speedMode = 1;
        timer = new Timer();
        singleTimer = new Timer();
        try {
            this.proxy = proxy;
            this.listener = listener;
            this.listenName = name;
            mFreshInterval = freshInterval;
            // Timer.schedule throws on a non-positive interval, which lands in the catch below and
            // leaves the task inert.
            timer.schedule(createTimerTask(freshInterval, mode, listener, proxy, context), 0L, freshInterval);
            NotificationLogger.d("通知栏时钟启动");
        } catch (Exception e) {
            if (timer != null) {
                timer.cancel();
                NotificationLogger.d("通知栏时钟关闭");
            }
            preSize = -1;
            startTime = -1;
            started = false;
            e.printStackTrace();
            NotificationLogger.d("展示通知栏出现错误");
        }
    }

    public Timer getSingleTimer() {
        return singleTimer;
    }

    public Timer getTimer() {
        return timer;
    }

    public void cancelNotify() {
        canceled = true;
        if (proxy != null && proxy.notificationManager != null) {
            // Uses the same id as every notify call, so this removes the notification those calls
            // posted.
            proxy.notificationManager.cancel(listenName.hashCode());
        }
    }

    /**
     * Stops the periodic refresh and shows the final download state after a short delay.
     *
     * @param context the context used to look up the notification strings.
     */
    public void initiativeFlushNotification(final Context context) {
        // Cancelled first so no periodic tick can repost progress over the final state built
        // below.
        timer.cancel();
        NotificationManager notificationManager = null;
        Notification.Builder builder = null;
        if (proxy != null) {
            builder = proxy.builder;
            notificationManager = proxy.notificationManager;
        }
        JSONObject jsonObject = listener.onReceiveData();
        final int code = jsonObject.optInt("code");
        final long totalSize = jsonObject.optLong("size");
        long downLoadSize = jsonObject.optLong("bytes");

        // A totalSize of 0 gives Infinity, clamped to 100 below, or NaN when bytes is also 0; NaN
        // is shown as 0.
        float progress = (((float) downLoadSize / (float) totalSize) * 100);
        if (Float.isNaN(progress)) {
            progress = 0.0f;
        }

        String downloadStorage;
        if (speedMode == 1) {
            downloadStorage = NotificationUtils.getInternetSpeed(downLoadSize, startTime);
        } else if (speedMode == 2) {
            if (preSize == -1) {
                // No tick recorded a previous size, so the whole byte count is treated as one
                // interval's transfer.
                downloadStorage = NotificationUtils.getInternetSpeed(0, downLoadSize, mFreshInterval);
            } else {
                downloadStorage = NotificationUtils.getInternetSpeed(preSize, downLoadSize, mFreshInterval);
            }
            preSize = downLoadSize;
        } else downloadStorage = "0";

        if (progress > 100.0f) {
            progress = 100.0f;
        }
        final String finalTotalSize = NotificationUtils.getTransformSize(totalSize);
        // BigDecimal rounds half up to one decimal, e.g. 99.96 becomes 100.0, before the value is
        // shown as text and as an int bar.
        final float finalProgress = new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        final String finalStorage = downloadStorage;
        final Notification.Builder finalBuilder = builder;
        final NotificationManager finalNotificationManager = notificationManager;
        NotificationLogger.d("主动刷新数据，code: " + code + " size: " + totalSize + " bytes: " + downLoadSize);
        // Resets shared state before the delay, so a restarted download begins its speed
        // measurement afresh.
        started = false;
        preSize = -1;
        startTime = -1;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (finalBuilder != null && finalNotificationManager != null) {
                    // Auto-cancel lets the user dismiss the final notification by tapping it.
                    finalBuilder.setAutoCancel(true);
                    finalBuilder.setContentText(finalProgress + "%-" +
                            finalTotalSize + "-" +
                            finalStorage + "/S");
                    // Code 1 means finished; any other code, including an absent one read as 0, is
                    // shown as stopped.
                    if (code == 1) {
                        finalBuilder.setContentTitle(
                                NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                        finalBuilder.setContentText(finalProgress + "%-" + finalTotalSize);
                        NotificationLogger.d("主动刷新数据，Content: 下载已完成");
                    } else {
                        finalBuilder.setContentTitle(
                                NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_stop));
                        finalBuilder.setContentText(finalProgress + "%-" + finalTotalSize);
                        NotificationLogger.d("主动刷新数据，Content: 下载已停止");
                    }
                    finalBuilder.setProgress(100, (int) finalProgress, false);
                    NotificationLogger.d("initiativeFlushNotification方法刷新值为: " + finalProgress + "%-" + finalTotalSize + "-" + finalStorage + "/S");
                    finalNotificationManager.notify(listenName.hashCode(), finalBuilder.build());
                    NotificationLogger.d("initiativeFlushNotification方法刷新Notification " +
                            "使其可以被点击删除");
                    NotificationLogger.d("initiativeFlushNotification方法刷新Notification " +
                            "hashCode: " + listenName.hashCode());
                } else {
                    NotificationLogger.d("主动刷新失败，" +
                            "Notification.Builder或NotificationManager对" +
                            "象为null");
                }
                NotificationLogger.d("主动关闭延迟刷新Timer对象 " + timer);
                // The one-shot timer stops its own thread once the final notification is posted,
                // and the manager then drops this name's entry.
                singleTimer.cancel();
                NotificationLogger.d("主动移除延迟刷新Timer对象 " + timer);
                NotificationKitManager.getInstance().removeTimer(listenName);
            }
        };
        try {
            // Throws if singleTimer was already cancelled by an earlier flush, so a repeated call
            // posts nothing.
            singleTimer.schedule(task, 1500L);
        } catch (Exception ex) {
            NotificationLogger.d(singleTimer + " 已经被取消过了");
        }
    }

    private TimerTask createTimerTask(final long freshInterval, final int speedMode, final NotificationListener listener, NotificationProxy proxy, final Context context) {
        NotificationManager notificationManager = null;
        Notification.Builder builder = null;
        if (proxy != null) {
            builder = proxy.builder;
            notificationManager = proxy.notificationManager;
        }
        // The custom title is read once when the task is built and the property is then cleared,
        // so it applies to this task only.
        final String progressTitle = getSdkMgrStr("NOTIFICATION_PROGRESS_TITLE", "");
        NotificationLogger.d("progressTitle: " + progressTitle);
        setSdkMgrStr("NOTIFICATION_PROGRESS_TITLE", "");
        NotificationLogger.d("progressTitle: reset");

        final Notification.Builder finalBuilder = builder;
        final NotificationManager finalNotificationManager = notificationManager;
        return new TimerTask() {
            @Override
            public void run() {
                // With no builder the task does nothing on every tick, though the timer keeps
                // running.
                if (finalBuilder != null) {
                    JSONObject jsonObject = listener.onReceiveData();
                    int code = jsonObject.optInt("code");
                    long totalSize = jsonObject.optLong("size");
                    long downLoadSize = jsonObject.optLong("bytes");

                    NotificationLogger.d("code: " + code + " size: " + totalSize + " bytes " + downLoadSize);

                    // The first tick fixes the start time for the average-speed mode.
                    if (startTime == -1) {
                        startTime = System.currentTimeMillis();
                    }

                    float progress = (((float) downLoadSize / (float) totalSize) * 100);
                    String tt = NotificationUtils.getTransformSize(totalSize);

                    String ss;
                    if (speedMode == 1) {
                        ss = NotificationUtils.getInternetSpeed(downLoadSize, startTime);
                    } else if (speedMode == 2) {
                        if (preSize == -1) {
                            ss = NotificationUtils.getInternetSpeed(0, downLoadSize, freshInterval);
                        } else {
                            // Example: previous 1,048,576, current 3,145,728 bytes, interval 1000
                            // ms gives 2,097,152 bytes/s, shown as 2.0MB.
                            ss = NotificationUtils.getInternetSpeed(preSize, downLoadSize, freshInterval);
                        }
                        preSize = downLoadSize;
                    } else ss = "0";

                    // NaN (size and bytes both 0) and negative values fail this test, so such
                    // ticks leave the notification unchanged; Infinity from a zero size is clamped
                    // to 100.
                    if (progress >= 0.0f) {
                        if (progress > 100.0f) {
                            progress = 100.0f;
                        }
                        float pp = new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        finalBuilder.setProgress(100, (int) pp, false);

                        if (!TextUtils.isEmpty(progressTitle)) {
                            finalBuilder.setContentTitle(progressTitle);
                            NotificationLogger.d("setContentTitle: " + progressTitle);
                        } else {
                            finalBuilder.setContentTitle(
                                    NotificationUtils
                                            .getString(context, R.string.netease_notificationkit_sdk__download_describe));
                            NotificationLogger.d("setContentTitle: " + "正在后台下载游戏资源包");
                        }

                        finalBuilder.setContentText(pp + "%-" + tt + "-" + ss + "/S");

                        // Checked after the builder is updated but before notify, so a cancelled
                        // notification is not posted again.
                        if (canceled) {
                            NotificationLogger.d("Task canceled.");
                            return;
                        }
                        finalNotificationManager.notify(listenName.hashCode(), finalBuilder.build());
                        NotificationLogger.d("TimerTask方法刷新Notification " +
                                "hashCode: " + listenName.hashCode());
                    }

                    if (code == 0) {
                        started = true;
                    } else if (code == 1) {
                        if (started) {
                            NotificationLogger.d("code: " + code);
                            started = false;
                            preSize = -1;
                            startTime = -1;
                            // Completion resets speed state, marks the notification dismissable,
                            // posts the finish title, then cancels this timer from inside its own
                            // task, which Timer permits.
                            finalBuilder.setAutoCancel(true);
                            finalBuilder.setContentTitle(
                                    NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__download_finish));
                            finalNotificationManager.notify(listenName.hashCode(), finalBuilder.build());
                            NotificationLogger.d("TimerTask方法刷新Notification " +
                                    "hashCode: " + listenName.hashCode());
                            timer.cancel();
                        }
                    } else if (code == -1) {
                        NotificationLogger.d("code: " + code);
                    }
                }
            }
        };
    }

    private static String getSdkMgrStr(String key, String val) {
        try {
            // Any Throwable from the property lookup is logged and the default is returned.
            val = SdkMgr.getInst().getPropStr(key, val);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return val;
    }

    private static void setSdkMgrStr(String key, String val) {
        try {
            // Failures are only logged, so the title property may stay set.
            SdkMgr.getInst().setPropStr(key, val);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
