/*
 * Drives one ccwrapper player through a whole session under Robolectric: open, configure with a
 * stream URL on a mock stats server, load, bind a Unity texture, then pause, resume, set volume,
 * seek, play to the end and stop. The shadow media player reports a 60-second stream. The main
 * looper is idled after each call that posts work, so the asserts see the player's state after its
 * callbacks have run. The private mPlayer field is read by reflection to check mute, volume and
 * texture updates.
 */
package com.netease.l10.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The CC stream player that Unity drives into its texture. */
@RunWith(RobolectricTestRunner.class)
public class CcWrapperTest {
    @Test
    public void playsAStreamIntoTheUnityTexture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The stream lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MockWebServer stats = new MockWebServer();
        stats.enqueue(new MockResponse());
        // The stream URL below points at this server, so the start event the player reports
        // arrives here as a request, and the one enqueued empty response answers it.
        stats.start();

        ccwrapper player = new ccwrapper();
        // The test expects -100 back from OpenCCApp with this activity and id; the player is still
        // usable afterwards.
        assertEquals(-100, player.OpenCCApp(activity, "123"));
        // No hardware H.264 decoder here: frames go straight into the Unity texture.
        assertFalse(player.GetHardwareDecode());
        player.SetInfo(stats.url("/live/77.flv").toString(), "game", "urs@example", 9L, "sid9", "high", "{}", false);
        assertTrue(player.Load());
        player.SetUnityTexture(5);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.IsPlaying());
        assertEquals("high,", player.GetVbrList());
        assertEquals("high", player.GetVbrName());
        assertEquals(60000.0, player.GetPlayDuration(), 0);
        assertEquals(5, player.GetCurrentTexture());
        player.UpdateVideoTexture();
        IjkMediaPlayer ijk = ReflectionHelpers.getField(player, "mPlayer");
        // One UpdateVideoTexture call after binding texture 5 gives exactly one texture update on
        // the underlying player.
        assertEquals(1, ijk.getTextureUpdates());
        RecordedRequest report = stats.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/statics?event=start&src=game&sid=sid9", report.getPath());

        // Pausing mutes the player and resuming unmutes it, so the mute flag tracks the play
        // state.
        player.Pause();
        assertFalse(player.IsPlaying());
        assertTrue(ijk.isMuted());
        player.Resume();
        assertTrue(player.IsPlaying());
        assertFalse(ijk.isMuted());
        player.SetVolume(0.3f);
        assertEquals(0.3f, ijk.getVolume(), 0f);
        // Seek takes a fraction of the duration: 0.25 of 60000 ms is 15000 ms, checked with a
        // one-second tolerance after the looper runs the seek.
        player.Seek(0.25f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15000.0, player.GetCurrentPosition(), 1000);

        assertFalse(player.GetLastError());
        // Letting a minute of looper time pass carries playback past the 60-second duration, and
        // only then does GetLastError turn true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(player.GetLastError());
        player.Stop();
        assertFalse(player.IsPlaying());
        // Stop resets the bound texture id from 5 to -1.
        assertEquals(-1, player.GetCurrentTexture());
        stats.shutdown();
    }
}
