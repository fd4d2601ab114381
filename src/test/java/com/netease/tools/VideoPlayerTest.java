/*
 * Plays videos through VideoPlayer's static entry points on an AndroidPlugin activity. It inspects
 * the overlay that VideoPlayer adds as the last child of the content view, and reads its path and
 * state through ShadowVideoView. VideoPlayer posts its work to the main looper, so every call is
 * followed by idleMainLooper. The tests cover following the activity's pause and resume, the
 * fullscreen and skip buttons, replacing a video already shown, completion, and restarting on a
 * headset broadcast. Every way of ending hides the overlay, and where checked, it sends
 * VoiceListener/OnStopPlayVideo/ to Unity.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.netease.l10.R;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** The video overlay Unity shows over the game. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private ActivityController<AndroidPlugin> controller;
    private AndroidPlugin activity;

    @Before
    public void start() {
        // UnityPlayer.messages is static and shared by all tests, so it is cleared first; the
        // checks of the last message then see only this test's output.
        UnityPlayer.messages.clear();
        // Done before building the activity, so its setup sees the JVM's library path as the
        // native library folder.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
        activity = controller.get();
    }

    /** The overlay added last to the activity's content. */
    private ViewGroup overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on VideoPlayer appending its overlay after all other content children; the last
        // child is taken as the overlay.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void backgroundVideoFollowsTheActivityAndIsSkipped() {
        // A local path is set as the video path; the click variant further down sets a URL as a
        // URI.
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        ShadowLooper.idleMainLooper();
        ViewGroup view = overlay();
        ShadowVideoView video = shadowOf((VideoView) view.findViewById(R.id.video_view));
        assertEquals("/sdcard/intro.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The controller drives the activity lifecycle, and the video pauses and starts again
        // along with it.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The fullscreen button shows the skip button, which ends the video.
        View skip = view.findViewById(R.id.jump_button);
        // The skip button starts invisible, not gone, so it keeps its layout space until the
        // fullscreen button reveals it.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        view.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Skipping stops the video and hides the whole overlay with GONE, and the last Unity
        // message is the stop notice.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("VoiceListener/OnStopPlayVideo/", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void aNewVideoReplacesTheOneShown() {
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        ShadowLooper.idleMainLooper();
        ViewGroup first = overlay();
        VideoPlayer.PlayVideo("/sdcard/next.mp4");
        ShadowLooper.idleMainLooper();
        // A second PlayVideo stops and hides the first overlay, so two players are never left
        // playing at once.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) first.findViewById(R.id.video_view)).getCurrentVideoState());
        // Removes the second overlay through the shared instance, so it does not stay on the
        // activity.
        VideoPlayer.m_Inst.removeNewView();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clickVideoStreamsRestartsOnHeadsetAndEndsOnCompletion() {
        // An http URL is set as the video URI and streamed, not treated as a path.
        VideoPlayer.PlayClickJumpVideo("http://127.0.0.1/ad.mp4");
        ShadowLooper.idleMainLooper();
        ViewGroup view = overlay();
        ShadowVideoView video = shadowOf((VideoView) view.findViewById(R.id.video_view));
        assertEquals("http://127.0.0.1/ad.mp4", video.getVideoURIString());
        // Calls the completion listener directly with a null player; completion alone closes the
        // overlay and notifies Unity.
        video.getOnCompletionListener().onCompletion(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(UnityPlayer.messages.contains("VoiceListener/OnStopPlayVideo/"));

        VideoPlayer.PlayClickJumpVideo("/sdcard/ad.mp4");
        ShadowLooper.idleMainLooper();
        ViewGroup second = overlay();
        ShadowVideoView secondVideo = shadowOf((VideoView) second.findViewById(R.id.video_view));
        ((VideoView) second.findViewById(R.id.video_view)).pause();
        // A headset plug broadcast brings the paused video back to START.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowVideoView.START, secondVideo.getCurrentVideoState());
        // Here the fullscreen button closes the video.
        second.findViewById(R.id.fullscreen_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, second.getVisibility());
    }
}
