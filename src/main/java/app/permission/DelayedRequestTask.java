/*
 * Single-permission twin of DelayedMultiRequestTask. SinglePermissionCallback.onDenied posts it
 * 200 ms after a denial, and it calls finishWithResult with false only if the activity has no
 * permissionDialog by then.
 */
package app.permission;

import com.netease.cc.permission.PermissionActivity;

public class DelayedRequestTask implements Runnable {
    public final SinglePermissionCallback callback;

    public DelayedRequestTask(SinglePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        PermissionActivity activity = callback.activity;
        if (activity.permissionDialog == null) {
            PermissionActivity.finishWithResult(activity, false);
        }
    }
}
