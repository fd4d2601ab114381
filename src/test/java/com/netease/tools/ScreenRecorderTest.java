/*
 * Runs the screen recorder through ScreenRecorderService. A shadowed MediaProjectionManager grants
 * a projection for RESULT_OK, and a registered AVC encoder copies its input to its output.
 * Starting the service with the consent code and data puts it in the foreground and makes
 * ScreenRecorderMgr record on its ScreenRecorder thread. StopRecord ends that thread and leaves
 * one MP4 file in DCIM. A second run is ended by the system's projection stop callback instead,
 * which must also stop the thread and the service.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.reflect.Proxy;

/** MediaProjection recording: the foreground service turns the consent into an MP4 recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenRecorderTest.ConsentingProjectionManager.class)
public class ScreenRecorderTest {
    /** The system hands out a projection for an accepted consent. */
    @Implements(MediaProjectionManager.class)
    public static class ConsentingProjectionManager {
        /** Through it the system tells the last projection that the user ended the sharing. */
        static IMediaProjectionCallback system;

        /**
         * Any result code other than RESULT_OK gives null. RESULT_OK gives a real MediaProjection
         * built around a proxy binder.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            if (resultCode != Activity.RESULT_OK) return null;
            // The proxy answers every call with true for boolean methods, 0 for int methods and
            // null for all others. It also keeps the callback passed to start, so the test can
            // later act as the user ending the sharing.
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        if (method.getName().equals("start")) system = (IMediaProjectionCallback) args[0];
                        return method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0 : null;
                    });
            return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
        }
    }

    @Test
    public void serviceRecordsInTheForegroundUntilStopped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Registers an encoder for video/avc with 1024-byte input and output buffers whose work is
        // to copy input to output, so the recorder can create its video codec.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));

        // The extras "code" and "data" carry the consent result; RESULT_OK makes the shadow above
        // return a projection.
        Intent start = new Intent(activity, ScreenRecorderService.class)
                .putExtra("code", Activity.RESULT_OK).putExtra("data", new Intent("consent"));
        // Flags 0 and start id 1; the service must call startForeground during this command for
        // the notification check below.
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("Screen recording", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(ScreenRecorderMgr.IsRecording());

        // The thread reference is taken before stopping, so it can still be joined after the
        // manager lets it go.
        ScreenRecorder recorder = ScreenRecorderMgr.Instance().mRecorder;
        // Lets the recorder thread encode for a while before the stop.
        Thread.sleep(200);
        ScreenRecorderMgr.StopRecord();
        // Waits up to five seconds for the thread to finish writing the file.
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertFalse(ScreenRecorderMgr.IsRecording());
        // Names are qnyh- followed by digits and .mp4; exactly one match means the single run
        // wrote exactly one file.
        File[] movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles((dir, name) -> name.matches("qnyh-\\d+\\.mp4"));
        assertEquals(1, movies.length);

        // The user ends the sharing from the system: the recording ends as StopRecord ends it.
        ScreenRecorderMgr.Instance().onActivityResult(start);
        // A second service instance with start id 2 begins a new recording.
        Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 2);
        recorder = ScreenRecorderMgr.Instance().mRecorder;
        Thread.sleep(200);
        // Acts as the system ending the sharing, through the callback the proxy captured at start.
        ConsentingProjectionManager.system.onStop();
        // The stop is handled through the main looper, so the looper is run before joining.
        ShadowLooper.idleMainLooper();
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertFalse(ScreenRecorderMgr.IsRecording());
        // Ending by callback also stops the service, and it does so with the same start intent.
        assertEquals(start, shadowOf(activity).getNextStoppedService());
    }
}
