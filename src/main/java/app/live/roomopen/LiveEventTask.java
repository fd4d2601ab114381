/*
 * Runnable that sends one "live" report when run, carrying the message type captured at
 * construction as a string.
 */
package app.live.roomopen;

import app.common.util.ReportUtil;

/**
 * Reports an engine event code as a "live" result with a fixed 0.
 */
public class LiveEventTask implements Runnable {
    public final int msgType;

    public LiveEventTask(RoomOpenLiveController controller, int msgType) {
        this.msgType = msgType;
    }

    @Override
    public void run() {
        ReportUtil.sendMliveResult("live", String.valueOf(msgType), String.valueOf(0));
    }
}
