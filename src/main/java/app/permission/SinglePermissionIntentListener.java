/*
 * Passes a settings-page intent for a single-permission request, with its request code, to
 * PermissionActivity.openSettingsDialog and then logs the code. It mirrors
 * MultiPermissionIntentListener apart from the log text.
 */
package app.permission;

import android.content.Intent;

import app.core.common.permission.check.request.callback.PermissionIntentCallback;

import com.netease.cc.common.log.Log;
import com.netease.cc.permission.PermissionActivity;

/**
 * 单个权限的 pageIntent 回调,交给 PermissionActivity 处理
 */
public class SinglePermissionIntentListener implements PermissionIntentCallback {

    public final PermissionActivity activity;

    public SinglePermissionIntentListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageIntent(int code, Intent pageIntent) {
        PermissionActivity.openSettingsDialog(activity, code, pageIntent);
        Log.d("PermissionActivity", "单个权限 pageIntent code:" + code, false);
    }
}
