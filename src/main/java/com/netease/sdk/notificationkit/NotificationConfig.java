/*
 * Holds the three settings the manager reads when a listener is registered: speed mode, refresh
 * interval and listener name. The name becomes the key in the manager's maps, and its hash code
 * becomes the notification id.
 */
package com.netease.sdk.notificationkit;

@SuppressWarnings("unused")
public class NotificationConfig {

    /**
     * 速度模式, 可为平均速度或瞬时速度
     */
    private int speedModel;
    /**
     * 通知栏刷新频率
     */
    private long mFreshInterval;
    /**
     * 通知栏的Listener名称
     */
    private String listenerName;

    /**
     * Values are stored as given with no checks; a null name makes registration return early.
     */
    public NotificationConfig(int speedModel, long freshInterval, String listenerName) {
        this.speedModel = speedModel;
        this.mFreshInterval = freshInterval;
        this.listenerName = listenerName;
    }

    public int getSpeedModel() {
        return speedModel;
    }

    public void setSpeedModel(int speedModel) {
        this.speedModel = speedModel;
    }

    public long getFreshInterval() {
        return mFreshInterval;
    }

    public void setFreshInterval(long freshInterval) {
        this.mFreshInterval = freshInterval;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }
}
