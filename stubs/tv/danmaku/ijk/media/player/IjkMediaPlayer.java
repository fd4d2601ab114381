// Stand-in for the CC build of the ijk media player (a native player with the CC stream protocol,
// not part of this project). It plays the stream URL through android.media.MediaPlayer, offers
// the requested quality (vbr) as the stream's quality list, reports a start statistic to the
// stream host's /statics path, and keeps the Unity texture it draws into. Opening the CC app
// starts a VIEW intent on the cc:// scheme.
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean mediaCodec;
    private boolean muted;
    private float volume = 1f;
    private String vbr;
    private int textureId = -1;
    private int textureUpdates;
    private onReportStatics reportListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private onGetVbrListListener vbrListener;

    /** The name of the first H.264 hardware decoder, or null when the device has none. */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) return info.getName();
            }
        }
        return null;
    }

    public IjkMediaPlayer() {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion(IjkMediaPlayer.this);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                applyVolume();
                mp.start();
            }
        });
    }

    public void setMediaCodecEnabled(boolean enabled) {
        mediaCodec = enabled;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        player.setSurface(new Surface(texture));
    }

    public void setOnReportStatics(Activity activity, onReportStatics listener) {
        reportListener = listener;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnGetVbrListListener(onGetVbrListListener l) {
        vbrListener = l;
    }

    public void StartPlay(String url) {
        StartPlay(url, null, null, 0, null, null, null, false);
    }

    public void StartPlay(String url, String src, String urs, long gameUid, String sid, String vbr, String logExtra, boolean isFree) {
        this.vbr = vbr;
        try {
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        if (vbrListener != null) {
            List<String> list = new ArrayList<String>();
            if (vbr != null && vbr.length() > 0) list.add(vbr);
            vbrListener.setVbrList(list, vbr);
        }
        Uri uri = Uri.parse(url);
        if (reportListener != null && uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            final String statics = uri.buildUpon().path("/statics").clearQuery()
                    .appendQueryParameter("event", "start").appendQueryParameter("src", src == null ? "" : src)
                    .appendQueryParameter("sid", sid == null ? "" : sid).build().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reportListener.reportHttpStatics(statics);
                }
            }).start();
        }
    }

    public void stopPlay() {
        player.stop();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public String getCurrentPlayVbr() {
        return vbr == null ? "" : vbr;
    }

    public void pauseVideoDisplay() {
        player.pause();
    }

    public void resumeVideoDisplay() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void start() {
        player.start();
    }

    public void setMuted(int mute) {
        muted = mute != 0;
        applyVolume();
    }

    public void setVolume(float left, float right) {
        volume = left;
        applyVolume();
    }

    private void applyVolume() {
        try {
            player.setVolume(muted ? 0f : volume, muted ? 0f : volume);
        } catch (IllegalStateException ignored) {
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public float getVolume() {
        return volume;
    }

    public void seekTo(long ms) {
        player.seekTo((int) ms);
    }

    public void release() {
        player.release();
    }

    public void updateTextureContent() {
        if (textureId != -1 && player.isPlaying()) textureUpdates++;
    }

    public int getTextureName() {
        return textureId;
    }

    public void setTextureId(int id) {
        textureId = id;
    }

    public int getTextureUpdates() {
        return textureUpdates;
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int OpenCCAppWithRoomId(Activity activity, int roomId, int mode) {
        return openCC(activity, Uri.parse("cc://room?roomid=" + roomId + "&mode=" + mode));
    }

    public int OpenCCApp(Activity activity, String yycid) {
        return openCC(activity, Uri.parse("cc://user?ccid=" + yycid));
    }

    private int openCC(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return -1;
        }
        activity.startActivity(intent);
        return 0;
    }
}
