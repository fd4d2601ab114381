package app.live.sdk.permission.runtime.request;

/**
 * 申请权限的宿主（Activity 或 Fragment）
 */
public interface PermissionTarget {
}
