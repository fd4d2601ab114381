/*
 * Event object that carries a live-room service state code to whoever receives it.
 */
package app.lib.record.live.event;

/**
 * 直播间服务状态：1 已创建，2 已销毁
 */
public class LiveServiceEvent {
    public int state;

    public LiveServiceEvent(int state) {
        this.state = state;
    }
}
