/*
 * Plain event holder; the one-argument constructor leaves message null.
 */
package app.sdk.live.room.event;

/**
 * 实名/开播授权状态：1 已通过（直播间恢复订阅），3 实名页关闭未通过（开播按钮恢复），message 为提示
 */
public class AuthStateEvent {
    public int state;
    public String message;

    public AuthStateEvent(int state) {
        this.state = state;
    }

    /**
     * Used when a hint text goes with the state.
     */
    public AuthStateEvent(int state, String message) {
        this.state = state;
        this.message = message;
    }
}
