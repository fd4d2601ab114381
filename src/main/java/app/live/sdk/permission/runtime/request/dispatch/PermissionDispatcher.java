/*
 * Receives a request's outcome for a host class: granted, denied, or permanently denied with an
 * intent that leads to settings.
 */
package app.live.sdk.permission.runtime.request.dispatch;

import android.content.Intent;

/**
 * 没有 grantedListener 的申请，其结果按宿主类交给此分发器
 */
public interface PermissionDispatcher {
    void onGranted(Object host, int requestCode);

    void onDenied(Object host, int requestCode);

    void onPermanentlyDenied(Object host, int requestCode, Intent settingIntent);
}
