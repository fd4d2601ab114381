/*
 * Runnable that does nothing while the host activity has a permissionDialog set. Otherwise it
 * finishes with false if a result is already pending, as MultiPermissionCallback.onDenied sets it.
 * If no result is pending, it requests the single stored permission under its request code.
 */
package app.permission;

import com.netease.cc.permission.PermissionActivity;

public class MultiPermissionRequestTask implements Runnable {
    public final PermissionHost host;
    public final int requestCode;
    public final String permission;

    public MultiPermissionRequestTask(PermissionHost host, int requestCode, String permission) {
        this.host = host;
        this.requestCode = requestCode;
        this.permission = permission;
    }

    @Override
    public void run() {
        if (host.activity.permissionDialog == null) {
            if (PermissionActivity.isResultPending(host.activity)) {
                PermissionActivity.finishWithResult(host.activity, false);
            } else {
                PermissionActivity.requestSinglePermission(host.activity, requestCode, permission);
            }
        }
    }
}
