/*
 * Turns the outcome of a one-permission request into a result. A grant calls completeWithResult
 * with false. A rationale is only logged. A denial posts a DelayedRequestTask for 200 ms later.
 */
package app.permission;

import app.core.common.permission.check.request.callback.PermissionGrantedListener;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionActivity;

/**
 * 单个权限申请回调
 */
public class SinglePermissionCallback implements PermissionGrantedListener {

    public final PermissionActivity activity;

    public SinglePermissionCallback(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(int code) {
        PermissionActivity.completeWithResult(activity, false);
        Log.d("PermissionActivity", "单个权限允许 code:" + code, true);
    }

    @Override
    public void onRationale(int code) {
        Log.d("PermissionActivity", "单个权限Rationale code:" + code, true);
    }

    @Override
    public void onDenied(int code) {
        // Unlike the multi-permission path, no pending flag is set here. The delayed task decides
        // only from whether the activity has a permissionDialog.
        PermissionActivity.getHandler(activity).postDelayed(new DelayedRequestTask(this), 200L);
        Log.d("PermissionActivity", "单个权限禁止 code:" + code, true);
    }
}
