/*
 * Static helpers for storage state, recording file names and audio focus, shared by the player and
 * the recorder.
 */
package com.netease.l10;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import java.util.UUID;

public class Util {

	public static boolean hasSdcard()
	{
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		} else
		{
			return false;
		}
	}

	public static String GenerateFilePath(Context activity)
	{
		return activity.getCacheDir() + "/" + UUID.randomUUID() + "amr";
	}

	public static boolean requestAudioFocus(Context activity, AudioManager.OnAudioFocusChangeListener listener) {
		// Null arguments return false without contacting the audio service.
		if (activity == null || listener == null) {
			return false;
		}
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Requests transient focus on the music stream; any result other than granted returns
		// false.
		int result = am.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public static void abandonAudioFocus(Context activity, AudioManager.OnAudioFocusChangeListener listener) {
		// The same listener object passed to requestAudioFocus must be given here for that grant
		// to be released.
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(listener);
	}
}
