/*
 * Builds the settings intents used after a permission is refused.
 */
package app.live.sdk.permission.runtime.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限被拒绝后引导用户去系统设置打开
 */
public class PermissionIntentFactory {

    /**
     * 本应用的详情设置页
     */
    public static Intent createDefaultIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data uri is package plus this app's package name, which selects this app on the
        // details screen.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    /**
     * 系统设置首页
     */
    public static Intent createAlternateIntent(Activity activity) {
        // Opens the settings home; nothing from the activity is put into the intent.
        return new Intent(Settings.ACTION_SETTINGS);
    }
}
