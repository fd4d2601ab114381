// Stand-in for the CC build of the ijk media player's interface (a native player, not part of
// this project): the listener types the game uses.
package tv.danmaku.ijk.media.player;

import java.util.List;

public interface IMediaPlayer {
    interface onReportStatics {
        void reportHttpStatics(String url);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> vbrList, String current);
    }
}
