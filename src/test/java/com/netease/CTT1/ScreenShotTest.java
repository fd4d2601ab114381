/*
 * Drives the recorder through the Unity-facing ScreenShot API the way a game would: quality,
 * record rect, cover, watermark, LUT and key-frame settings land on the shared CCRecorder,
 * StartRecord asks for capture consent through the AndroidPlugin activity, and the outcome reaches
 * Unity as a message. Frames and game audio are then pushed, a paused recorder drops frames, and
 * Stop succeeds only once.
 */
package com.netease.CTT1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The CC recorder as Unity drives it, with the capture consent coming back through AndroidPlugin. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
    @Test
    public void recordsTheGameAfterConsent() throws Exception {
        UnityPlayer.messages.clear();
        // Points the app's native library directory at the JVM's library path so the recorder's
        // native code can load in the test.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        AndroidPlugin activity = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        CCRecorder recorder = CCRecorder.SharedCCRecorder();

        ScreenShot shot = new ScreenShot();
        shot.Setup();
        shot.SetQuality(-1, 1280, 720, 30, 4000000);
        assertEquals(1280, recorder.width);
        assertEquals(4000000, recorder.bitrate);
        // The rect is given as x, y, width, height: x 10, y 20, width 100 and height 50 give right
        // 110 and bottom 70.
        shot.SetRecordRect(true, 10, 20, 100, 50);
        assertEquals(new RectF(10, 20, 110, 70), recorder.recordRect);
        shot.SetCoverSetting("/sdcard/cover.png", 1.5f, 1);
        // A null image with the mark enabled sets the recorder's own watermark flag; an image path
        // fills waterMarkRect and waterMark instead.
        shot.SetWaterMark(true, null, false, 0, 0, 0, 0);
        assertTrue(recorder.ccWaterMark);
        shot.SetWaterMark(true, "bin/Data/splash.png", true, 8, 8, 64, 32);
        assertArrayEquals(new int[]{8, 8, 64, 32}, recorder.waterMarkRect);
        assertNotNull(recorder.waterMark);
        // A LUT level of -2 is stored as 0, and below a key-frame interval of 12 is stored as 10.
        shot.SetLut("bin/Data/splash.png", true, -2);
        assertNotNull(recorder.lut);
        assertEquals(0, recorder.lutLevel);
        shot.SetIFrameInterval(12f);
        assertEquals(10f, recorder.iFrameInterval, 0f);

        assertEquals(0, shot.StartRecord("/sdcard/out.mp4", 2));
        assertEquals("/sdcard/out.mp4", recorder.moviePath);
        assertEquals(2, recorder.settings.getInt("cache_record_mode"));
        assertEquals(1.0, recorder.settings.getJSONObject("cover_image").getDouble("scale"), 0);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Answering the consent request with RESULT_OK completes the start; Unity then receives
        // object, method and result code joined by slashes.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent("consent"));
        assertEquals("ScreenMonoObject/OnStartRecord/0", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

        shot.SetRGBARecord();
        shot.PushRGBAData(new byte[16]);
        assertEquals(0, shot.PauseRecord(true));
        // Pushed while paused, this frame is not counted, so only the first of the two reaches
        // frames.
        shot.PushRGBAData(new byte[16]);
        shot.PauseRecord(false);
        assertEquals(0, shot.InitGameVoice(44100, 12, 2, 4096, 1));
        shot.PushGameVoiceData(new byte[4096], 4096);
        assertEquals(1, recorder.frames);
        assertEquals(4096, recorder.voiceBytes);

        ScreenShot.InitOpenglContext();
        shot.SetTextureRecord(9, true, false, 0);
        assertEquals(9, recorder.textureParams[0]);
        assertEquals(1, recorder.textureParams[2]);
        assertEquals(0, shot.Stop());
        // A second Stop, with nothing recording, returns -1.
        assertEquals(-1, shot.Stop());
    }
}
