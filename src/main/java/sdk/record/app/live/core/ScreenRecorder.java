/*
 * Holds the screen-capture state for a live stream on one shared instance: the
 * MediaProjectionManager, the MediaProjection it grants, and a one-shot callback. The activity
 * result for the capture request goes to onActivityResult, which either reports denial or obtains
 * the projection and reports success. stopCapture then stops the projection and drops both
 * projection objects. mediaProjectionManager must be set before the result arrives, or the result
 * counts as denied.
 */
package sdk.record.app.live.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.Nullable;

import app.cc.sdk.live.LiveStarter;

import com.netease.cc.common.log.CLog;


public class ScreenRecorder {
    public static ScreenRecorder instance = new ScreenRecorder();

    public String bizId = "1312";
    public String bizTag = "cc";
    public String sdkName = "record_sdk";

    public boolean capturing = false;
    public boolean started = false;

    @Nullable
    public MediaProjectionManager mediaProjectionManager;
    @Nullable
    public MediaProjection mediaProjection;

    /**
     * One-shot listener, cleared after it hears denial or grant, so it must be set again for each
     * capture request.
     */
    public CaptureCallback captureCallback;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求码 1：录屏授权
        if (requestCode != LiveStarter.REQUEST_CAPTURE) return;

        // resultCode 为 0 表示用户取消了授权
        if (resultCode == 0 || mediaProjectionManager == null) {
            CLog.i("OpenLiveInterceptorChain", "start live failed!! ----- cancel capture screen authorization!!!", true);
            if (captureCallback != null) {
                captureCallback.onCaptureDenied();
                captureCallback = null;
            }
            return;
        }
        // resultCode and data from the permission result are handed straight to the manager to
        // obtain the projection.
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        if (captureCallback != null) {
            captureCallback.onCaptureGranted();
            captureCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopCapture() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        // After this call the manager is null, so a later grant is treated as denied until a new
        // manager is set.
        mediaProjectionManager = null;
    }

    /**
     * Returns this unchanged without reading the flag, which keeps calls chainable.
     */
    public ScreenRecorder configure(boolean portraitLandscapeSwitch) {
        return this;
    }

    public interface CaptureCallback {
        void onCaptureDenied();

        void onCaptureGranted();
    }
}
