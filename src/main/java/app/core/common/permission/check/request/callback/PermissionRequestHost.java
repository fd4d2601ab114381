package app.core.common.permission.check.request.callback;

/**
 * 发起多个权限申请的页面
 */
public interface PermissionRequestHost {
}
