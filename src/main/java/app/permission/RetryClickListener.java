/*
 * Click handler that calls finishWithResult with false on the stored activity, whichever view was
 * clicked. It does not start a new request itself.
 */
package app.permission;

import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public class RetryClickListener implements View.OnClickListener {
    public final PermissionActivity activity;

    public RetryClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionActivity.finishWithResult(activity, false);
    }
}
