/*
 * Turns the outcome of a request for several permissions at once into a result on the
 * PermissionActivity. onGranted rechecks the whole array and falls back to onDenied if any
 * permission is still missing. onDenied posts a DelayedMultiRequestTask for 200 ms later and marks
 * the result as pending.
 */
package app.permission;

import app.core.common.permission.check.request.callback.PermissionGrantedListener;
import app.live.helper.LiveAppUtils;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionActivity;

/**
 * 多个权限申请回调
 */
public class MultiPermissionCallback implements PermissionGrantedListener {

    public final PermissionActivity activity;
    public final String[] permissions;

    public MultiPermissionCallback(PermissionActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onGranted(int code) {
        // The result completes only once every permission in the array checks out.
        if (LiveAppUtils.checkPermissions(activity, permissions, false)) {
            PermissionActivity.completeWithResult(activity, false);
        } else {
            // 一次申请全部时只看第一个结果：其余有被拒的按拒绝处理，否则页面不会结束
            onDenied(code);
        }
        // This line runs after the branch, so a partial grant writes both the denial log line and
        // this grant log line.
        Log.d("PermissionActivity", "多个权限允许 code:" + code, true);
    }

    @Override
    public void onRationale(int code) {
        Log.d("PermissionActivity", "多个权限 rationale code:" + code, true);
    }

    @Override
    public void onDenied(int code) {
        PermissionActivity.getHandler(activity).postDelayed(new DelayedMultiRequestTask(this), 200L);
        // Once this pending flag is set, MultiPermissionRequestTask calls finishWithResult with
        // false instead of requesting another permission.
        PermissionActivity.setResultPending(activity, true);
        Log.d("PermissionActivity", "多个权限禁止 code:" + code, true);
    }
}
