/*
 * Plays one local audio file at a time through a single reused MediaPlayer and forwards its events
 * to an IAudioPlayCallback, tagged with the path last given to setDataSource. Callers run
 * setDataSource and then start. start takes transient audio focus before preparing and playing,
 * while stop, completion and error give that focus back. The focused flag is shared by start and
 * every release path, so each grant is abandoned at most once.
 */
package com.netease.l10;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

class AudioPlayer {

    /**
     * Created once in the constructor and reused for every file; setDataSource resets it before
     * each new source.
     */
    private MediaPlayer player = null;
    private Context context = null;
    private String curFilePath = null;

    public AudioPlayer(Context c, final IAudioPlayCallback callback) {
        this.context = c;
        player = new MediaPlayer();

        // With a null callback no listeners are set, so playback still works but no events are
        // reported.
        if (callback != null) {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    callback.onPrepared(curFilePath);
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what,
                                       int extra) {
                    callback.onError(curFilePath, String.valueOf(extra));
                    releaseAudioFocus();
                    // Returning true marks the error as handled, so MediaPlayer does not also fire
                    // onCompletion afterwards.
                    return true;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    callback.onCompletion(curFilePath);
                    releaseAudioFocus();
                }
            });

            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    callback.onError(curFilePath, String.valueOf(extra));
                    releaseAudioFocus();
                    return false;
                }
            });
        }
    }

    public void setDataSource(String filePath) {
        // reset puts the player back in the idle state, which setDataSource needs even when a
        // previous file is loaded or finished.
        player.reset();
        try {
            // Stored before setDataSource can throw, so later callbacks still report the requested
            // path when loading fails.
            this.curFilePath = filePath;
            player.setDataSource(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean start(int streamType) {
        // If focus is refused the player is never prepared and false is returned.
        focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);
        if (!focused) {
            return false;
        }
        try {
            player.prepare();
            player.setAudioStreamType(streamType);
            player.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in prepare or start gives the focus back so the grant is not left held.
            releaseAudioFocus();
            return false;
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
        // Only a playing player is stopped and releases focus; an idle or finished player is left
        // as it is.
        if (player.isPlaying()) {
            player.stop();
            releaseAudioFocus();
        }
    }

    /**
     * True between a granted request and its abandon; releaseAudioFocus checks it so focus is
     * never abandoned twice.
     */
    private boolean focused = false;

    private void releaseAudioFocus() {
        if (focused) {
            Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
            focused = false;
        }
    }

    // Any focus change stops playback
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    stop();
                    break;
                default:
                    stop();
                    break;
            }
        }
    };
}
