/*
 * Wraps a PermissionActivity as a PermissionRequestHost. MultiPermissionRequestTask reads this
 * activity field to check the dialog and pending state.
 */
package app.permission;

import app.core.common.permission.check.request.callback.PermissionRequestHost;

import com.netease.cc.permission.PermissionActivity;

/**
 * 权限申请请求HOST
 */
public class PermissionHost implements PermissionRequestHost {

    public final PermissionActivity activity;

    public PermissionHost(PermissionActivity activity) {
        this.activity = activity;
    }
}
