/*
 * Android bound service that hosts a RoomManager and forwards its own lifecycle callbacks to it.
 * Callers use the static bindLiveService and unbindLiveService, which share one static
 * ServiceConnection; the RecordLiveParam travels as the Serializable extra "live_param" and is
 * read back in onBind. onCreate starts the manager and posts LiveServiceEvent(1) on EventBus,
 * while onDestroy releases it and posts LiveServiceEvent(2). A configuration change recomputes
 * orientation, may replace it with the top activity's requested orientation, and tells the manager
 * whether the result is landscape.
 */
package com.netease.ccrlsdk.live;

import app.manager.AppContext;
import app.lib.record.live.LiveServiceConnection;
import app.lib.record.live.event.LiveServiceEvent;
import app.tortemex.room.ControllerHost;
import app.tortemex.room.RoomManager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.model.RecordLiveParam;

import org.greenrobot.eventbus.EventBus;

public class CCRecordLiveService extends Service implements ControllerHost {

    public static void bindLiveService(RecordLiveParam liveParam) {
        // Binds with the application context and BIND_AUTO_CREATE, so the first bind creates the
        // service. Binding failures are logged, not thrown.
        Intent liveIntent = new Intent(AppContext.getApplication(), CCRecordLiveService.class);
        liveIntent.putExtra("live_param", liveParam);
        try {
            AppContext.getApplication().bindService(liveIntent, serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e("UIHelper", "bindService error", e, true);
        }
    }

    public static void unbindLiveService() {
        try {
            // Android throws when the connection is not currently bound; that is caught and
            // logged, so calling unbind twice is harmless.
            AppContext.getApplication().unbindService(serviceConnection);
        } catch (Exception e) {
            CLog.w("TAG_ROOM", "unbindService(CCRecordLiveService.SERVICE_CONNECTION) error", e, new Object[0]);
        }
    }

    /**
     * One static instance is used for both bind and unbind, because unbinding only works with the
     * same connection object that was bound.
     */
    public static final ServiceConnection serviceConnection = new LiveServiceConnection();

    public RoomManager liveHelper = new RoomManager(this);

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("TAG_ROOM", "CCRecordLiveService onBind " + this, true);

        // A null intent keeps the previous or default liveParam, but the manager is still given
        // the intent below.
        if (intent != null) {
            liveParam = (RecordLiveParam) intent.getSerializableExtra("live_param");
        }

        liveHelper.dispatchLiveIntent(intent, liveParam);

        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // For portrait the Configuration value 1 equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
        // so the later landscape test holds. The landscape value 2 is replaced just below.
        orientation = newConfig.orientation;

        //LANDSCAPE - 2; PORTRAIT - 1;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Context context = AppContext.getApplication();
            boolean portrait;
            if (context != null) {
                // An Activity's requested orientation decides the result; any other context
                // compares display sides, so 1080 x 2340 counts as portrait.
                if (context instanceof Activity) {
                    int requested = ((Activity) context).getRequestedOrientation();
                    portrait = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                            || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                } else {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    portrait = displayMetrics.heightPixels > displayMetrics.widthPixels;
                }
            } else {
                android.util.Log.w("DeviceInfo", "isPortraitOrientation(ctx) ctx is null !");
                portrait = false;
            }
            // Maps the result to ActivityInfo values (1 for portrait, 0 for landscape) so it
            // matches currentRequestedOrientation.
            orientation = portrait ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        int requestOrientation = currentRequestedOrientation();

        CLog.i("TAG_ROOM", "onConfigurationChanged() screenOrientation:%d, request:%d", orientation, requestOrientation);

        /**
         * 一加手机上以当前Activity请求的方向为准
         */
        boolean isOnePlus;
        try {
            // The manufacturer name is lowercased before matching both spellings, and any
            // exception is treated as no match.
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            isOnePlus = manufacturer.contains("oneplus") || manufacturer.contains("one plus");
        } catch (Exception e) {
            CLog.e("DeviceInfo", e);
            isOnePlus = false;
        }
        // On matching devices the top activity's request wins. With no top activity the request is
        // -1, which is not a landscape value, so full screen is turned off.
        if (isOnePlus && requestOrientation != orientation) {
            CLog.i("TAG_ROOM", "fixOrientation orientation in OnePlus");
            orientation = requestOrientation;
        }
        // Full screen is on for any of the three landscape request values (0, 6 or 8).
        liveHelper.dispatchFullScreen(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("TAG_ROOM", "CCRecordLiveService onCreate " + this, true);

        liveHelper.startAll();
        EventBus.getDefault().post(new LiveServiceEvent(1));
    }

    @Override
    public void onDestroy() {
        Log.i("TAG_ROOM", "CCRecordLiveService onDestroy " + this, true);
        super.onDestroy();
        // The manager is released after the framework teardown, and listeners are then told with
        // event code 2.
        liveHelper.release();
        EventBus.getDefault().post(new LiveServiceEvent(2));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        liveHelper.dispatchIntent(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        liveHelper.dispatchLayoutChanged(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("TAG_ROOM", "CCRecordLiveService onUnbind " + this, true);

        final boolean result = super.onUnbind(intent);
        // Passes the framework's rebind result along with the intent and returns that same value.
        liveHelper.dispatchIntentBack(intent, result);

        return result;
    }

    /**
     * Holds Configuration values or ActivityInfo values at different points in
     * onConfigurationChanged.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Default parameters that the manager receives when onBind gets a null intent.
     */
    public RecordLiveParam liveParam = new RecordLiveParam();

    public class ServiceBinder extends Binder {

    }

    /**
     * The binder declares no methods, so bound clients get only the connection itself.
     */
    public IBinder binder = new ServiceBinder();

    // 获取当前Activity请求的方向
    public int currentRequestedOrientation() {
        Activity topActivity = AppContext.getTopActivity();
        // Falls back to -1 when there is no top activity.
        int orientation = topActivity != null ? topActivity.getRequestedOrientation() : -1;
        return orientation;
    }
}
