/*
 * Three callbacks for one permission request, each given the request code.
 */
package app.core.common.permission.check.request.callback;

/**
 * 运行时权限申请结果
 */
public interface PermissionGrantedListener {
    void onGranted(int code);

    void onRationale(int code);

    void onDenied(int code);
}
