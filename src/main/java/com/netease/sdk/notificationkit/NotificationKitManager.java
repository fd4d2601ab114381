/*
 * Keeps one shared manager that shows a download-progress notification for each listener name and
 * tracks the task that refreshes it. initNotification must run first: it stores the Context,
 * registers the receiver for the delete broadcast and, on API 33 and up, asks the permission
 * module for POST_NOTIFICATIONS. Registration posts the notification built by NotificationFactory
 * and stores a NotificationTask and its listener under the name. Unregistering flushes the
 * notification once, drops the task and parks its single-shot timer in timeTaskMap until the same
 * name registers again or removeTimer drops it. The three maps are static, so every instance
 * shares them.
 */
package com.netease.sdk.notificationkit;

import static com.netease.sdk.notificationkit.common.Constant.ACTION_NOTIFICATION_DEL;
import static com.netease.sdk.notificationkit.utils.NotificationLogger.d;
import static com.netease.sdk.notificationkit.utils.NotificationUtils.getString;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.core.NotificationDeleteReceiver;
import com.netease.sdk.notificationkit.core.NotificationFactory;
import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.core.NotificationTask;
import com.netease.sdk.notificationkit.utils.NotificationLogger;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NotificationKitManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NotificationKitManager manager;

    /**
     * Single-shot timers of unregistered tasks, left running; a new registration under the same
     * name cancels and removes its entry.
     */
    private static final Map<String, Timer> timeTaskMap = new ConcurrentHashMap<>();

    /**
     * Live tasks keyed by listener name; an entry lasts from registration until unregister removes
     * it, and cancelNotificationTask leaves it in place.
     */
    private static final Map<String, NotificationTask> taskMap = new ConcurrentHashMap<>();

    private static final Map<String, NotificationListener> listenerMap = new ConcurrentHashMap<>();

    /**
     * Set only by initNotification; while it is null, registration builds no notification but
     * still stores a task with a null proxy.
     */
    private Context context;

    private final String source = "notificationkit";
    private final String moduleName = "permission";
    /**
     * Makes repeated init calls on this instance add the permission module callback only once.
     */
    private boolean initPermissionCallback = false;

    public NotificationKitManager() {

    }

    public static NotificationKitManager getInstance() {
        try {
            if (manager == null) {
                synchronized (NotificationKitManager.class) {
                    if (manager == null) {
                        manager = new NotificationKitManager();
                    }
                }
            }
            return manager;
        } catch (Exception e) {
            e.printStackTrace();
            d("获得NotificationKitManager对象出现异常");
            // 就算出现异常，也需要返回一个对象，不能返回NULL
            return new NotificationKitManager();
        }
    }

    public void initNotification(Context context) {
        try {
            this.context = context;
            //初始化删除通知栏回调
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_NOTIFICATION_DEL);
            // From API 33 an export flag is passed: exported when the app targets 34 or higher,
            // not exported otherwise. The delete broadcast from NotificationFactory carries only
            // the action, with no component.
            if (Build.VERSION.SDK_INT >= 33) {
                int receiverFlags;
                if (targetsSdk34OrHigher(context)) {
                    receiverFlags = Context.RECEIVER_EXPORTED;
                } else {
                    receiverFlags = Context.RECEIVER_NOT_EXPORTED;
                }
                this.context.registerReceiver(new NotificationDeleteReceiver(), intentFilter, receiverFlags);
            } else {
                this.context.registerReceiver(new NotificationDeleteReceiver(), intentFilter);
            }

            NotificationLogger.initDebug();
            // The notification runtime permission exists only from API 33, so only then is the
            // callback added, before the request is sent.
            if (Build.VERSION.SDK_INT >= 33) {
                registerPermissionResult();
                requestPermission(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            d("初始化NotificationKitManager的Context对象");
        }
    }

    private static boolean targetsSdk34OrHigher(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 34;
    }

    private void registerPermissionResult() {
        if (!initPermissionCallback) {
            ModulesManager.getInst().addModuleCallback(source, moduleName, new ModulesCallback() {
                @Override
                public void extendFuncCallback(String source, String module, String msg) {
                    d("extendFuncCallback: " + msg);
                }
            });
            initPermissionCallback = true;
        }
    }

    /**
     * If a put throws, the partly filled object is still sent to the permission module.
     */
    private void requestPermission(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("methodId", "requestPermission");
            object.put("permissionName", "android.permission.POST_NOTIFICATIONS");
            object.put("firstText", getString(context, R.string.netease_notificationkit_sdk__first_text));
            object.put("refuseTip", getString(context, R.string.netease_notificationkit_sdk__refuse_tip));
            object.put("gotoSettingReason", getString(context, R.string.netease_notificationkit_sdk__goto_settings_reason));
            object.put("showDialog", true);
        } catch (JSONException e) {
            d("requestPermission Exception: " + e.getMessage());
        }
        ModulesManager.getInst().extendFunc(source, moduleName, object.toString());
    }

    /**
     * Returns quietly on a null config or a null name. A timer still parked under the same name
     * from an earlier unregister is cancelled and removed before the new notification is posted.
     */
    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener) {
        try {
            d("开始注册通知栏Listener对象");
            if (null == config) {
                return;
            }
            // 获得Listener名称
            String listenerName = config.getListenerName();

            if (null == listenerName) {
                return;
            }

            // 把延迟刷新Timer终止，并把它从定时器集合中移除

            if (timeTaskMap.containsKey(listenerName)) {

                Timer timer = timeTaskMap.get(listenerName);

                if (null != timer) {
                    timer.cancel();

                    d("主动关闭延迟刷新Timer对象 " + timer);
                }

                timeTaskMap.remove(listenerName);

                d("主动移除延迟刷新Timer对象 " + timer);
            }


            NotificationProxy notification = null;
            if (null != context) {
                d("开始创建通知栏对象");
                notification = NotificationFactory.createNotification(context, listenerName);
                d("创建通知栏对象成功");
            }

            if (null != notification) {
                // The id is the name's hash code, for example "abc" gives 96354, so re-registering
                // a name updates the same notification; a fresh Notification is built from the
                // stored builder.
                notification.notificationManager.notify(listenerName.hashCode(), notification.builder.build());
                d("下载通知栏界面开始展示");
            }

            // The task is created even when no notification was built, and the listener is not
            // null-checked.
            NotificationTask task = new NotificationTask(
                    config.getFreshInterval(),
                    config.getSpeedModel(),
                    listenerName,
                    listener,
                    notification,
                    context);

            // 将监听集合以及通知集合进行存储
            listenerMap.put(listenerName, listener);
            // A second registration under the same name overwrites both entries; the old task is
            // not stopped here.
            taskMap.put(listenerName, task);
        } catch (Exception e) {
            e.printStackTrace();
            d("注册通知栏Listener对象失败");
        }
    }

    public void unregisterNotificationBarListener(NotificationConfig config) {
        try {
            d("开始解注册通知栏Listener对象");
            if (null == config) {
                return;
            }
            // 获得Listener名称
            String listenerName = config.getListenerName();
            unregisterNotificationBarListener(listenerName);
        } catch (Exception e) {
            e.printStackTrace();
            d("解注册通知栏Listener对象失败");
        }
    }

    public void unregisterNotificationBarListener(String listenerName) {
        try {
            d("开始解注册通知栏Listener对象");
            if (null == listenerName) {
                return;
            }

            NotificationListener listener = listenerMap.get(listenerName);
            // 从集合中获得NotificationTask
            NotificationTask task = taskMap.get(listenerName);

            //如果发现集合中有该任务, 就需要停止该任务
            if (null != task && taskMap.containsKey(listenerName)) {

                // 主动更新一下通知栏的内容
                task.initiativeFlushNotification(context);

                d("主动更新一下通知栏界面");

                // 先把任务移除队列
                taskMap.remove(listenerName);

                // 把相应的Timer对象放入延迟刷新集合，暂不停止
                timeTaskMap.put(listenerName, task.getSingleTimer());

                d("移除NotificationTask对象: " + task);
            }

            // 移除Listener
            if (null != listener && listenerMap.containsKey(listenerName)) {

                listenerMap.remove(listenerName);

                d("移除NotificationListener对象: " + listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            d("解注册通知栏Listener对象失败");
        }
    }

    /**
     * Signals cancellation and then stops both timers, but leaves the task in taskMap, so a later
     * unregister under the same name still finds it and flushes it.
     */
    public void cancelNotificationTask(String listenerName) {
        try {
            d("开始解注册通知栏Listener对象");
            if (null == listenerName) {
                return;
            }
            // 从集合中获得NotificationTask
            NotificationTask task = taskMap.get(listenerName);

            //如果发现集合中有该任务, 就需要停止该任务
            if (null != task && taskMap.containsKey(listenerName)) {

                d("取消NotificationTask对象: " + task);

                // 发出取消信息
                task.cancelNotify();

                task.getTimer().cancel();

                // 同时取消Timer
                task.getSingleTimer().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the entry without cancelling the timer.
     */
    public void removeTimer(String listenerName) {
        timeTaskMap.remove(listenerName);
    }
}
