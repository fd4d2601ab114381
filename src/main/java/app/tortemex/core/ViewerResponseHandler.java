/*
 * Pulls the viewer count out of a successful TCP reply and passes it as text to
 * controller.handler, whose looper decides which thread updates the view.
 */
package app.tortemex.core;

import android.os.Message;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

/**
 * Viewer count broadcasts (6144/10, 6144/59): the count under data.usercount (or data.count) is
 * handed to the main-looper handler as what 1.
 */
public class ViewerResponseHandler extends TcpResponseHandler {
    public final RoomViewerController controller;

    public ViewerResponseHandler(RoomViewerController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData data) {
        if (data == null || !data.success()) {
            return;
        }
        JSONObject body = data.optData();
        if (body == null) {
            body = data.mJsonData;
        }
        // usercount wins whenever the key exists, even when empty: {"usercount":"","count":"5"}
        // sends nothing.
        String count = body.has("usercount") ? body.optString("usercount") : body.optString("count", "");
        if (!count.isEmpty()) {
            Message.obtain(controller.handler, 1, count).sendToTarget();
        }
    }

    /**
     * Timeouts are ignored, so a timeout leaves the stored count as it was.
     */
    @Override
    public void onTimeout(String tag, short sid, short cid) {
    }
}
