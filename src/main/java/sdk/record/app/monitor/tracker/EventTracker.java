/*
 * Keeps the latest events in memory, each prefixed with the current time in milliseconds, and logs
 * each raw event at debug level.
 */
package sdk.record.app.monitor.tracker;

import com.netease.cc.common.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录最近的事件 (写日志)
 */
public class EventTracker {

    private static final int MAX_EVENTS = 100;
    private static final EventTracker sInstance = new EventTracker();

    public final List<String> events = new ArrayList<>();

    public static EventTracker getInstance() {
        return sInstance;
    }

    public synchronized void track(String event) {
        // Drops the oldest entry once 100 are stored, so the list never exceeds 100; synchronized
        // keeps the size check, removal and add together across threads.
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(System.currentTimeMillis() + " " + event);
        Log.d("EventTracker", event, false);
    }
}
