/*
 * Builds AndroidPlugin through a full Robolectric start and checks what it reports to Unity. It
 * must become UnityPlayer.currentActivity with short-edges cutout mode. init called from a
 * background thread should send finishInit only once the main looper runs. Memory warnings and
 * configuration changes should become messages in UnityPlayer.messages, which is static and is
 * therefore cleared before each test.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Unity host: its start, init as Unity calls it, and the messages it sends Unity. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {
    private ActivityController<AndroidPlugin> controller;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        // As on a device, the app's native libraries lie in its native library folder.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // setup() takes the activity through create, start and resume, so every test sees a
        // running activity.
        controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
    }

    @Test
    public void startBecomesUnitysActivityWithCutoutMode() {
        AndroidPlugin activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void initRunsOnTheUiThread() throws Exception {
        // A plain thread stands in for Unity's own thread calling the static init.
        Thread unity = new Thread(AndroidPlugin::init);
        unity.start();
        unity.join();
        // After join the callback has still not been sent, because init only posts its work to the
        // main looper.
        assertFalse(UnityPlayer.messages.contains("SdkU3dCallback/finishInit/0"));
        shadowOf(Looper.getMainLooper()).idle();
        // Each message joins object, method and argument with slashes; here that is
        // SdkU3dCallback, finishInit and 0.
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/finishInit/0"));
    }

    @Test
    public void memoryWarningsAndScreenSizeReachUnity() {
        AndroidPlugin activity = controller.get();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // The three calls are expected to produce exactly two warnings, each with an empty
        // argument after the final slash.
        assertEquals(2, UnityPlayer.messages.stream().filter("Main/DidReceiveMemoryWarning/"::equals).count());

        // A copy of the current configuration is enough to make the activity report its screen
        // size.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // The report is two numbers joined by ";", matched by pattern rather than exact values;
        // the message text is shown if the match fails.
        assertTrue(last, last.matches("Main/UIManager/OnScreenSizeChange/\\d+;\\d+"));
    }
}
