/*
 * Keeps the viewer count label of the room view. onResume2 subscribes to two TCP broadcasts under
 * fixed tags, both using one shared response handler, and onDestroy cancels those tags and clears
 * the main-looper handler. onViewCreated fills the label from viewerNum if a count is already
 * stored.
 */
package app.tortemex.core;

import app.tortemex.room.RoomController;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlivesdk.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoomViewerController extends RoomController {

    public String viewerNum;

    public TextView viewerNumView;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new ViewerHandler(this, Looper.getMainLooper());

    public TcpResponseHandler responseHandler = new ViewerResponseHandler(this);

    // counts above 9999 are shown in units of ten thousand with one decimal, e.g. "1.2w"
    public static String formatCount(String str) {
        // Parses with Float.valueOf, so null or non-numeric input throws. For example, "12500"
        // gives 1.25, which rounds half up to "1.3w"; counts up to 9999 are truncated, so "12.7"
        // shows "12".
        float count = Float.valueOf(str);
        if (count > 9999) {
            count = count / 10000f;
            return String.format("%1$sw", new BigDecimal(count).setScale(1, RoundingMode.HALF_UP));
        }
        return String.valueOf((int) count);
    }

    @Override
    public void onViewCreated(View contentView) {
        viewerNumView = contentView.findViewById(R.id.tv_viewer_num);
        if (viewerNum != null) {
            viewerNumView.setText(formatCount(viewerNum));
        }
    }


    @Override
    public void onResume2() {
        // These tags must match the ones cancelled in onDestroy.
        TcpHelper.getInstance().recvBroadcast("TAG_REFRESH_ROOM_USER", (short) 6144, (short) 10, true, responseHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_FETCH_USER_FANS_OR_BC", (short) 6144, (short) 59, true, responseHandler);
    }

    @Override
    public void onDestroy() {
        TcpHelper.getInstance().cancel("TAG_REFRESH_ROOM_USER");
        TcpHelper.getInstance().cancel("TAG_FETCH_USER_FANS_OR_BC");
        handler.removeCallbacksAndMessages(null);
    }

}
