/*
 * Per-ROM contract: open the device's permission settings screen from an Activity and report the
 * permission state as a Boolean.
 */
package lib.record.base.permission.rom;

import android.app.Activity;
import android.content.Context;

/**
 * 按机型打开权限设置页并检查权限
 */
public interface PermissionRomInterpreter {
    void startPermissionSetting(Activity activity);

    Boolean checkPermission(Context context);
}
