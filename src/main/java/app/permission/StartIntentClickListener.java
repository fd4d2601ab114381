/*
 * Click handler that starts an activity and then finishes the host. It uses the stored intent if
 * there is one. If not, it uses a default intent from PermissionIntentFactory when the request
 * type is 0.
 */
package app.permission;

import app.live.sdk.permission.runtime.intent.PermissionIntentFactory;

import android.content.Intent;
import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public class StartIntentClickListener implements View.OnClickListener {
    public final PermissionActivity activity;
    public final Intent intent;

    public StartIntentClickListener(PermissionActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        if (this.intent != null) {
            activity.startActivity(this.intent);
        } else if (PermissionActivity.getRequestType(this.activity) == 0) {
            Intent intent = PermissionIntentFactory.createDefaultIntent(activity);
            this.activity.startActivity(intent);
        }
        this.activity.finish();
    }
}
