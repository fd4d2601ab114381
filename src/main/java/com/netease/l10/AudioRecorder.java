/*
 * Records microphone audio into a file as mono AMR narrowband at 8 kHz and reports progress
 * through an IAudioRecordCallback. startRecord takes transient audio focus, builds a fresh
 * MediaRecorder and stores the output path. completeRecord or cancelRecord then tears that
 * recorder down, clears the path and releases focus. The recorder's error and info listeners and
 * the focus listener feed back into those two methods, so a recording can end by a caller, a
 * recorder event, the length limit or a focus change. Cancelled or failed files are deleted, and
 * only a cleanly stopped file reaches onRecordSuccess.
 */
package com.netease.l10;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

class AudioRecorder {

    private MediaRecorder recorder = null;
    private Context context = null;
    private final int MAX_RECORD_LENGTH = 30000;//30s
    /**
     * Limit in milliseconds passed to setMaxDuration; package visible so VoiceService can change
     * it, which only affects recordings started afterwards.
     */
    int maxLength = 0;
    private boolean recording = false;
    private String curFilePath = null;

    private IAudioRecordCallback callback;

    public AudioRecorder(Context c, int maxLength, IAudioRecordCallback cb) {
        this.context = c;
        // Zero or negative falls back to the default, e.g. 0 becomes 30000 ms.
        this.maxLength = maxLength <= 0 ? MAX_RECORD_LENGTH : maxLength;
        this.callback = cb;
    }

    private boolean focused = false;

    /**
     * needNotify controls the onRecordCancel callback; normal controls whether focus is released,
     * and startRecord passes false for both. Returns true only when a recorder existed and both
     * reset and release succeeded.
     */
    public boolean cancelRecord(boolean needNotify, boolean normal) {
        boolean success = false;
        recording = false;
        if (recorder != null) {
            try {
                recorder.reset();
                recorder.release();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so a failing release still leaves the object ready for the
                // next startRecord.
                recorder = null;
            }

            File f = new File(curFilePath);
            if (f.exists()) {
                f.delete();
            }
            curFilePath = "";
            if (callback != null && needNotify) {
                callback.onRecordCancel();
            }
        }
        if (normal) {
            releaseAudioFocus();
        }
        return success;
    }

    /**
     * reachMaxTime selects the reported length: the configured maxLength when the limit stopped
     * recording, otherwise the duration read back from the file.
     */
    public boolean completeRecord(boolean reachMaxTime) {
        boolean success = false;
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder = null;
                recording = false;
            }
            // A failed stop leaves no usable file, so it is removed and onRecordFail is sent
            // instead of onRecordSuccess.
            if (!success) {
                File f = new File(curFilePath);
                if (f.exists()) {
                    f.delete();
                }
            }
            if (callback != null) {
                if (success) {
                    // getAudioDuration opens the file by curFilePath, so it has to run before the
                    // path is cleared below.
                    callback.onRecordSuccess(new File(curFilePath), reachMaxTime == true ? maxLength : getAudioDuration());
                } else {
                    callback.onRecordFail();
                }
            }
            curFilePath = "";
        }
        releaseAudioFocus();
        return success;
    }

    public boolean startRecord(String filePath) {
        // A recorder left from an earlier call is discarded without onRecordCancel and without
        // touching focus.
        if (recorder != null) {
            cancelRecord(false, false);
        }

        focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);
        if (!focused) {
            return false;
        }

        recorder = new MediaRecorder();
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);
        //-------------------------------------------------
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(5900);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        //-------------------------------------------------
        recorder.setMaxDuration(maxLength);
        recorder.setOutputFile(filePath);
        curFilePath = filePath;
        try {
            recorder.prepare();
            // onRecordReady fires once prepare succeeds and before start; onRecordStart fires only
            // after start succeeds.
            if (callback != null)
                callback.onRecordReady();
            recorder.start();
            if (callback != null) {
                callback.onRecordStart(curFilePath);
            }
            recording = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            releaseAudioFocus();
            File file = new File(this.curFilePath);
            if (file.exists()) {
                file.delete();
            }
            if (callback != null) {
                callback.onRecordFail();
            }
            return false;
        }
    }

    /**
     * Measures the finished file by loading it into a temporary MediaPlayer; returns 0 when the
     * file cannot be opened or prepared.
     */
    private long getAudioDuration() {
        long duration = 0l;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(curFilePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every focus change, gains included, cancels the recording with onRecordCancel and
            // releases focus.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    cancelRecord(true, true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    cancelRecord(true, true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    cancelRecord(true, true);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    cancelRecord(true, true);
                    break;
                default:
                    cancelRecord(true, true);
                    break;
            }
        }
    };

    private void releaseAudioFocus() {
        if (focused) {
            Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
            focused = false;
        }
    }

    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            if (callback != null) {
                callback.onRecordFail();
            }
            // onRecordFail was already sent just above, so cancelRecord is told not to send
            // onRecordCancel too.
            cancelRecord(false, true);
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            // Reaching the limit reports maxLength as the length; any other info event also
            // completes the recording, measuring the file instead.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                if (callback != null) {
                    callback.onRecordReachedMaxTime(maxLength);
                }
                completeRecord(true);
            } else {
                completeRecord(false);
            }
        }
    };
}
