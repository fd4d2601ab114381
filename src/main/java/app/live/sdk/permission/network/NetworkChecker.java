/*
 * Permission interpreter for audio recording that opens this app's settings page and checks
 * RECORD_AUDIO; a nested Delegate separately checks for a connected network.
 */
package app.live.sdk.permission.network;

import app.live.helper.LiveAppUtils;
import app.live.sdk.permission.runtime.intent.PermissionIntentFactory;
import lib.record.base.permission.rom.PermissionRomInterpreter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 录音权限的设置页与检查（6.0以下机型），并提供网络可用检查
 */
public class NetworkChecker implements PermissionRomInterpreter {

    /**
     * Request code passed to startActivityForResult, so the calling activity sees 100 in
     * onActivityResult when the settings page returns.
     */
    public static final int REQUEST_SETTING = 100;

    public final Delegate delegate = new Delegate();

    @Override
    public void startPermissionSetting(Activity activity) {
        activity.startActivityForResult(PermissionIntentFactory.createDefaultIntent(activity), REQUEST_SETTING);
    }

    @Override
    public Boolean checkPermission(Context context) {
        return LiveAppUtils.checkPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, true);
    }

    public static class Delegate {
        public boolean check(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and no active network both count as offline.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
