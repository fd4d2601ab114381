/*
 * Lifecycle of a single runtime permission request: start it or cancel it.
 */
package app.live.sdk.permission.runtime.request;

/**
 * 一次运行时权限申请
 */
public interface PermissionRequest {
    void request();

    void cancel();
}
