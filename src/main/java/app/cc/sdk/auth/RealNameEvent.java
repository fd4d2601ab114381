/*
 * Plain event object whose public type field carries the real-name verification result.
 */
package app.cc.sdk.auth;

/**
 * 实名认证结果，type 1 表示已通过，开播页在下一次 onResume 时继续开播
 */
public class RealNameEvent {
    public int type;

    public RealNameEvent(int type) {
        this.type = type;
    }
}
