/*
 * Static bridge that Unity calls for voice messages. It records through one shared AudioRecorder,
 * plays back through one shared AudioPlayer, and turns their callbacks into UnitySendMessage calls
 * to the VoiceListener object. Both helpers are built lazily on first use with the application
 * context, so later calls reuse them and their settings. Starting a recording stops any playback,
 * and playing a file stops the current one first.
 */
package com.netease.l10;

import android.app.Activity;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class VoiceService {

    static AudioRecorder recorder;
    static AudioPlayer player;
    /**
     * Record limit in milliseconds, handed to the recorder when it is first built.
     */
    static int MAX_AUDIO_LEN = 30 * 1000;

    static IAudioRecordCallback audioRecordCallback = new IAudioRecordCallback() {

        @Override
        public void onRecordReady() {
            UnityPlayer.UnitySendMessage("VoiceListener","LogMsg","onRecordReady");
        }

        @Override
        public void onRecordStart(String filePath) {
            System.out.println("end:" + System.currentTimeMillis());

            UnityPlayer.UnitySendMessage("VoiceListener","OnRecordStart","onRecordStart");

        }

        @Override
        public void onRecordSuccess(File file, long audioLength) {
            // Path and length in seconds are joined with a comma, e.g. 30000 ms gives
            // "<path>,30.0".
            UnityPlayer.UnitySendMessage("VoiceListener","OnRecordSuccess",file.getPath() + "," + String.valueOf(audioLength/1000f));
        }

        @Override
        public void onRecordFail() {
            UnityPlayer.UnitySendMessage("VoiceListener","OnRecordFailed","onRecordFail");
        }

        @Override
        public void onRecordCancel() {
            UnityPlayer.UnitySendMessage("VoiceListener","OnRecordCancel","onRecordCancel");
        }

        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            UnityPlayer.UnitySendMessage("VoiceListener","OnRecordReachedMaxTime","onRecordReachedMaxTime");
        }
    };

    public static void SetMaxAudioLength(int milliseconds){
        MAX_AUDIO_LEN = milliseconds > 0 ? milliseconds : 30 * 1000;
        // The recorder is built once, so it takes the new length for its next recording.
        if (recorder != null) {
            recorder.maxLength = MAX_AUDIO_LEN;
        }
    }

    public static void StartRecord(Activity activity){
        if(recorder == null) {
            // Only the MAX_AUDIO_LEN at first creation is used here; later changes reach the
            // recorder through SetMaxAudioLength.
            recorder = new AudioRecorder(activity.getApplicationContext(), MAX_AUDIO_LEN, audioRecordCallback);
        }
        String filePath = Util.GenerateFilePath(activity.getApplicationContext());
        // onRecordFail has already been sent for prepare or start failures, while a refused focus
        // request sends no callback, only this log.
        if (!recorder.startRecord(filePath)) {
            UnityPlayer.UnitySendMessage("VoiceListener","LogMsg","start failed");
        }

        if (IsPlaying()) { // 录音时中断播放
            StopPlay();
        }
    }

    public static void StopRecord(){
        if (recorder != null) {
            recorder.completeRecord(false);
            UnityPlayer.UnitySendMessage("VoiceListener","LogMsg","API Call StopRecord");
        }
    }

    public static void CancelRecord() {
        if (recorder != null) {
            // Cancels without onRecordCancel but releases focus; Unity receives only the log
            // message.
            recorder.cancelRecord(false, true);
            UnityPlayer.UnitySendMessage("VoiceListener","LogMsg","API Call CancelRecord");
        }
    }

    public static void StartPlay(String filePath, Activity activity){
        // A new callback is built on every call, but it is attached only when the player is first
        // created, so the first call's callback serves all later plays.
        IAudioPlayCallback callback = new IAudioPlayCallback() {
            @Override
            public void onPrepared(String filePath) {
                UnityPlayer.UnitySendMessage("VoiceListener","OnPlayPrepare",filePath);
            }

            @Override
            public void onPlaying(String filePath, long playPos) {
            }

            @Override
            public void onCompletion(String filePath) {
                UnityPlayer.UnitySendMessage("VoiceListener","OnPlayCompletion",filePath);
            }

            @Override
            public void onInterrupt(String filePath) {
                UnityPlayer.UnitySendMessage("VoiceListener","OnPlayInterrupt",filePath);
            }

            @Override
            public void onError(String filePath, String error) {
                UnityPlayer.UnitySendMessage("VoiceListener","OnPlayError",filePath);
                UnityPlayer.UnitySendMessage("VoiceListener","LogMsg",error);
            }
        };
        if(player == null) {
            player = new AudioPlayer(activity.getApplicationContext(), callback);
        }
        // Stopping first also releases the focus held by the previous start before start requests
        // it again.
        if (player.isPlaying()) {
            player.stop();
        }
        player.setDataSource(filePath);
        // The boolean result of start is ignored here; the outcome reaches Unity only through the
        // callback's messages.
        player.start(AudioManager.STREAM_MUSIC);
    }

    public static void StopPlay(){
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
        }
    }

    public static boolean IsPlaying(){
        return player != null && player.isPlaying();
    }

}
