/*
 * Does the float window work for FloatWindowController on the handler's thread: message 0 hides
 * the window and cancels notifications, and message 1 adds the window to the WindowManager. The
 * view, its layout params and the windowAdded flag live in static fields of AppResHelper. A show
 * builds a view only when AppResHelper.smallWindow is null and otherwise reuses the stored one.
 * Any other message value is ignored.
 */
package app.room.controllers.tortemex;

import sdk.record.app.live.core.ScreenRecorder;
import app.manager.AppContext;
import app.device.DeviceInfo;
import app.sdk.resource.AppResHelper;
import app.tortemex.room.RoomManager;
import app.tortemex.view.FloatWindowView;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.NotificationUtil;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;

import java.util.List;

public class FloatWindowHandler extends Handler {

    public final FloatWindowController controller;

    public FloatWindowHandler(FloatWindowController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is dropped until the controller has received a live intent, and again
        // after it has gone back.
        if (!this.controller.pendingShow) {
            return;
        }

        // Read once per message; only the hide branch uses it.
        boolean isForeground = DeviceInfo.isAppForeground(AppContext.getApplication());
        switch (msg.what) {
            case 0: //hide
                // When the host is the recording service, it leaves the foreground state and its
                // notification is removed.
                if (this.controller.getHost() instanceof CCRecordLiveService) {
                    ((CCRecordLiveService) this.controller.getHost()).stopForeground(true);
                }

                if (AppResHelper.isWindowShowing()) {
                    AppResHelper.smallWindow.removeFloatWindow();
                }

                // Notification ids saved under key 1007 are cancelled only while the app is in the
                // foreground; the key is then dropped, so a later hide finds nothing to cancel.
                if (isForeground) {
                    Application application = AppContext.getApplication();
                    List<Integer> ids = NotificationUtil.notifyIdMap.get(1007);
                    if (ids != null && ids.size() > 0) {
                        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                        for (int id : ids) {
                            if (nm != null) {
                                nm.cancel(id);
                            }
                        }
                    }
                    NotificationUtil.notifyIdMap.remove(1007);
                }
                break;
            case 1: //show
                // Show acts only while the shared started flag is set; the controller sets that
                // flag before sending 1.
                if (ScreenRecorder.instance.started) {
                    Application application = AppContext.getApplication();
                    FloatWinParam winParam = this.controller.winParam;
                    RoomManager manager = this.controller.manager;
                    View.OnAttachStateChangeListener attachListener = this.controller.attachListener;
                    if (application == null || winParam == null) {
                        throw new IllegalArgumentException("Wrong arguments were passed to createSmallWindow() method (Context & TorteMexVideoParam reference must not be null)");
                    }
                    WindowManager windowManager = AppResHelper.getWindowManager(application);
                    // The view and its params are built only when no view is stored, so a change
                    // here reaches only a window that has not been created yet.
                    if (AppResHelper.smallWindow == null) {
                        AppResHelper.smallWindow = new FloatWindowView(application, winParam, manager);
                        AppResHelper.smallWindow.addOnAttachStateChangeListener(attachListener);
                        AppResHelper.smallWindowParams = new WindowManager.LayoutParams();
                        WindowManager.LayoutParams params = AppResHelper.smallWindowParams;
                        int sdkInt = Build.VERSION.SDK_INT;
                        // window type depends on the system version and on OPPO / MIUI 8+ ROMs
                        params.type = sdkInt >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : sdkInt >= 25 || AppResHelper.isRom("OPPO") || AppResHelper.isRom("MIUI") && AppResHelper.getRomVersion() >= 8
                                ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;
                        params.format = 1;
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                        params.gravity = 51;
                        params.width = FloatWindowView.windowWidth;
                        params.height = FloatWindowView.windowHeight;
                        DisplayMetrics metrics = AppResHelper.getDisplayMetrics();
                        // Centres the window horizontally: a 1080-pixel-wide screen and a
                        // 360-pixel window give x = (1080 - 360) / 2 = 360. With no metrics the
                        // width counts as -1, so x goes negative.
                        params.x = ((metrics != null ? metrics.widthPixels : -1) - FloatWindowView.windowWidth) / 2;
                        // The vertical offset is 50 dp, converted to pixels for this display.
                        params.y = AppResHelper.dip2px(AppContext.getApplication(), 50.0F);
                        AppResHelper.smallWindow.setParams(params);
                    }
                    try {
                        // Adding is skipped while the window is already showing, so repeated show
                        // messages never add the same view twice.
                        if (!AppResHelper.isWindowShowing()) {
                            windowManager.addView(AppResHelper.smallWindow, AppResHelper.smallWindowParams);
                            AppResHelper.windowAdded = true;
                        }
                    } catch (WindowManager.BadTokenException e) {
                        CLog.e("FloatWindowManager", e);
                        Log.e("FloatWindowManager",
                                "createSmallWindow addview error deviceInfo=" + DeviceInfo.cachedInfo + "  version= "
                                + Build.VERSION.SDK_INT, true);
                    }
                }
                break;
            default:
                break;
        }
    }
}
