/*
 * Activity-hosted permission request: the activity serves as the host object for request keys and
 * is passed to ActivityCompat when the request is sent.
 */
package app.live.sdk.permission.runtime.request;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * 以 Activity 为宿主的权限申请
 */
public class ActivityRequester extends PermissionRequestState implements PermissionTarget {

    public final Object host;

    public ActivityRequester(Activity activity) {
        this.host = activity;
    }

    @Override
    public Object hostObject() {
        return host;
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
        // The host is stored as Object and cast back here; the constructor only ever stores an
        // Activity, so the cast holds.
        ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
    }
}
