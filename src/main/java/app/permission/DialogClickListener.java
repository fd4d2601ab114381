/*
 * Click handler that calls PermissionActivity.startForResult with the stored context, result
 * listener and NetworkChecker, passing null as the second argument, and then dismisses the dialog.
 */
package app.permission;

import app.live.sdk.permission.network.NetworkChecker;
import app.sdk.ui.dialog.EffectDialog;

import android.content.Context;
import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final Context context;
    public final PermissionActivity.ResultListener listener;
    public final NetworkChecker config;
    public final EffectDialog dialog;

    public DialogClickListener(Context context, PermissionActivity.ResultListener listener, NetworkChecker config, EffectDialog dialog) {
        this.context = context;
        this.listener = listener;
        this.config = config;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PermissionActivity.startForResult(this.context, null, this.listener, this.config);
        // Dismissal comes after the start call, so the dialog stays open until startForResult has
        // returned.
        this.dialog.dismiss();
    }
}
