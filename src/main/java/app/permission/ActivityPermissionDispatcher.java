/*
 * Handles the outcome of a permission request made by PermissionActivity. A grant completes the
 * activity, a permanent denial opens the settings dialog, and a plain denial finishes it after a
 * short wait. The host passed in must be a PermissionActivity, since every method casts it.
 */
package app.permission;

import app.live.sdk.permission.runtime.request.dispatch.PermissionDispatcher;

import android.content.Intent;

import com.netease.cc.permission.PermissionActivity;

/**
 * PermissionActivity 按权限名单独申请（无 grantedListener）时的结果处理
 */
public class ActivityPermissionDispatcher implements PermissionDispatcher {

    @Override
    public void onGranted(Object host, int requestCode) {
        PermissionActivity.completeWithResult((PermissionActivity) host, false);
    }

    @Override
    public void onDenied(Object host, int requestCode) {
        final PermissionActivity activity = (PermissionActivity) host;
        // 与单个权限被拒一致：200ms 后没有设置弹框则结束
        PermissionActivity.getHandler(activity).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a dialog was set on the activity within the 200 ms, the activity stays open.
                if (activity.permissionDialog == null) {
                    PermissionActivity.finishWithResult(activity, false);
                }
            }
        }, 200L);
    }

    @Override
    public void onPermanentlyDenied(Object host, int requestCode, Intent settingIntent) {
        PermissionActivity.openSettingsDialog((PermissionActivity) host, requestCode, settingIntent);
    }
}
