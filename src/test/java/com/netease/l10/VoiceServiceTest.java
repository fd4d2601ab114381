/*
 * Drives VoiceService and BlowDetector as the game calls them and checks, in order, the messages
 * they send to the VoiceListener object through UnityPlayer.messages. The shadow MediaRecorder
 * inside VoiceService's recorder is reached by reflection, both to read its settings and to fire
 * its info callback. BlowDetector reads the shadow AudioRecord away from the test thread, so the
 * blow test sleeps and then idles the main looper before reading messages.
 */
package com.netease.l10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Voice messages and blow detection as Unity calls them, answered to VoiceListener. */
@RunWith(RobolectricTestRunner.class)
public class VoiceServiceTest {
    private Activity activity;

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each recording (and each file played) lasts 2.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        // VoiceService keeps these in static fields, so clearing them stops a recorder or player
        // from an earlier test from carrying over.
        VoiceService.recorder = null;
        VoiceService.player = null;
    }

    private static ShadowMediaRecorder mediaRecorder() {
        // Reads the MediaRecorder held in the field recorder of VoiceService.recorder, which
        // exists only after StartRecord.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(VoiceService.recorder, "recorder"));
    }

    @Test
    public void recordsAmrToTheCacheAndPlaysItBack() {
        VoiceService.StartRecord(activity);
        ShadowMediaRecorder recorder = mediaRecorder();
        String path = recorder.getOutputPath();
        assertTrue(path.startsWith(activity.getCacheDir().getPath()));
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        // AMR narrowband runs at 8000 Hz, and the limit is 30000 ms while no other maximum is set.
        assertEquals(8000, recorder.getAudioSamplingRate());
        assertEquals(30000, recorder.getMaxDuration());
        // The success message reports the length in seconds from the 2500 ms media info, so it
        // reads 2.5.
        VoiceService.StopRecord();

        VoiceService.StartPlay(path, activity);
        assertTrue(VoiceService.IsPlaying());
        // Advancing the clock 3 s passes the 2.5 s playback, so the completion callback fires and
        // IsPlaying turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(VoiceService.IsPlaying());
        assertEquals(Arrays.asList("VoiceListener/LogMsg/onRecordReady", "VoiceListener/OnRecordStart/onRecordStart",
                "VoiceListener/OnRecordSuccess/" + path + ",2.5", "VoiceListener/LogMsg/API Call StopRecord",
                "VoiceListener/OnPlayPrepare/" + path, "VoiceListener/OnPlayCompletion/" + path), UnityPlayer.messages);
    }

    @Test
    public void maxLengthEndsTheRecordingAndCancelDropsIt() throws Exception {
        VoiceService.StartRecord(activity);
        // Cancelling leaves no recording running before the limit changes.
        VoiceService.CancelRecord();
        VoiceService.SetMaxAudioLength(5000);
        VoiceService.StartRecord(activity);
        ShadowMediaRecorder recorder = mediaRecorder();
        assertEquals(5000, recorder.getMaxDuration());
        String path = recorder.getOutputPath();
        // Fires the max-duration info as the recorder would; the success message then reports 5.0,
        // the 5000 ms limit, not the 2500 ms media length.
        recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(UnityPlayer.messages.contains("VoiceListener/OnRecordReachedMaxTime/onRecordReachedMaxTime"));
        assertTrue(UnityPlayer.messages.contains("VoiceListener/OnRecordSuccess/" + path + ",5.0"));

        VoiceService.StartRecord(activity);
        File file = new File(mediaRecorder().getOutputPath());
        // The file is created by hand, so its removal shows that CancelRecord deletes the
        // recording.
        assertTrue(file.createNewFile());
        VoiceService.CancelRecord();
        assertFalse(file.exists());
        // Restores the static maximum so that tests expecting the 30000 ms limit are unaffected.
        VoiceService.SetMaxAudioLength(0);
    }

    @Test
    public void blowIsDetectedAboveTheFactor() throws Exception {
        // A loud microphone: every byte of the 16-bit PCM is 100.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 100);
                return sizeInBytes;
            }
        });
        BlowDetector.SetDetectFactor(1.0f);
        BlowDetector.StartDetectBlow();
        // Gives the detector time to read samples before the amplitude is checked.
        Thread.sleep(200);
        assertEquals(1.0f, BlowDetector.GetCurrentVoiceAmplitude(), 0f);
        BlowDetector.StopDetectBlow();
        Thread.sleep(100);
        // Stopping, waiting and then idling the main looper lets the blow message reach
        // UnityPlayer.messages before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.contains("VoiceListener/OnDetectBlow/"));

        // Quiet: 10 squared is far below 6500 x 0.5.
        UnityPlayer.messages.clear();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 10);
                return sizeInBytes;
            }
        });
        BlowDetector.SetDetectFactor(0.5f);
        BlowDetector.StartDetectBlow();
        Thread.sleep(200);
        BlowDetector.StopDetectBlow();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayer.messages.contains("VoiceListener/OnDetectBlow/"));
    }
}
