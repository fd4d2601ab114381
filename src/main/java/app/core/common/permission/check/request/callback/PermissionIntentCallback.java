/*
 * Single callback that receives the request code together with the settings-page Intent.
 */
package app.core.common.permission.check.request.callback;

import android.content.Intent;

/**
 * 权限被永久拒绝时给出打开系统设置页的 Intent
 */
public interface PermissionIntentCallback {
    void onPageIntent(int code, Intent pageIntent);
}
