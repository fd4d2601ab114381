/*
 * Holds live broadcast state in a lazily created singleton: quality, video size, fan counts,
 * recorded durations and duration listeners. Quality converts to integer codes 4, 5 and 6 and
 * back, and every other value falls back to ULTRA or 5. Total duration is the sum of millisecond
 * entries, truncated to seconds and formatted as hh:mm:ss. The title is stored through UserConfig,
 * with a string resource as the default.
 */
package com.netease.ccrlsdk.live;

import app.sdk.resource.AppResHelper;

import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 直播信息管理
 */
public class LiveInfoManager {

    // 单例
    public static LiveInfoManager instance;
    
    // 状态变量
    public String liveId;
    public String liveUrl;
    public boolean isRecording;
    public int minQuality = -2;
    public int maxQuality = -2;
    public LiveQuality quality = LiveQuality.LIVE_QUALITY_ULTRA;
    public int videoWidth = -1;
    public int videoHeight = -1;
    //开播时与当前的粉丝数，结束页显示差值
    public int initialFansNum;
    /**
     * Compared with initialFansNum to give the gain shown on the end page.
     */
    public int currentFansNum;
    
    // 时间相关
    public CopyOnWriteArrayList<Long> durations = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<DurationListener> listeners = new CopyOnWriteArrayList<>();

    public boolean isEnabled = true;
    
    // 清晰度枚举
    public enum LiveQuality {
        LIVE_QUALITY_CUSTOM,
        LIVE_QUALITY_LOW,
        LIVE_QUALITY_MEDIUM,
        LIVE_QUALITY_HIGH,
        LIVE_QUALITY_ULTRA,
        LIVE_QUALITY_BLUERAY
    }
    
    /**
     * 获取单例实例
     */
    public static LiveInfoManager getInstance() {
        // The second null check inside the lock ensures that only the first caller to acquire it
        // creates the instance.
        if (instance == null) {
            synchronized (LiveInfoManager.class) {
                if (instance == null) {
                    instance = new LiveInfoManager();
                }
            }
        }
        return instance;
    }

    public long getDurationSeconds() {
        long duration = 0;
        for (Long d : durations) {
            duration += d;
        }
        // Integer division truncates: entries 90000 and 45500 add to 135500 ms and give 135 s.
        return (duration) / 1000;
    }

    /**
     * 获取当前清晰度码率
     */
    public int getCurrentQualityCode() {
        // CUSTOM, LOW and MEDIUM fall to the default and report 5, the same as ULTRA.
        switch (quality) {
            case LIVE_QUALITY_ULTRA:
                return 5;
            case LIVE_QUALITY_HIGH:
                return 4;
            case LIVE_QUALITY_BLUERAY:
                return 6;
            default:
                return 5;
        }
    }
    
    /**
     * 获取直播标题
     */
    public String getLiveTitle() {
        // Returns the saved title, or the default room title string when none is saved.
        return UserConfig.getLiveTitle(AppResHelper.getString2(R.string.ccrlsdk_text_default_room_title));
    }
    
    /**
     * 设置直播标题
     */
    public void setLiveTitle(String title) {
        UserConfig.setLiveTitle(title);
    }
    
    /**
     * 从码率值创建清晰度对象
     */
    public LiveQuality qualityFromCode(int code) {
        // Unknown codes map to ULTRA. A round trip through qualityToCode therefore keeps only
        // HIGH, ULTRA and BLUERAY; LOW, for example, comes back as ULTRA.
        switch (code) {
            case 4:
                return LiveQuality.LIVE_QUALITY_HIGH;
            case 5:
                return LiveQuality.LIVE_QUALITY_ULTRA;
            case 6:
                return LiveQuality.LIVE_QUALITY_BLUERAY;
            default:
                return LiveQuality.LIVE_QUALITY_ULTRA;
        }
    }
    
    public interface DurationListener {
        /**
         * Receives a whole-second value. Nothing in this class calls it.
         */
        void onDurationChanged(long durationSeconds);
    }
    
    public void onStatusChanged(int liveStatus) {}

    public void onQualityChanged(int liveSize) {}

    public int qualityToCode(LiveQuality quality) {
        switch (quality) {
            case LIVE_QUALITY_HIGH:
                return 4;
            case LIVE_QUALITY_ULTRA:
                return 5;
            case LIVE_QUALITY_BLUERAY:
                return 6;
            default:
                return 5;
        }
    }

    public String formatDuration(long seconds) {
        // Hours do not wrap at 24, so 3725 gives 01:02:05 and 90000 gives 25:00:00.
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
    }
}
