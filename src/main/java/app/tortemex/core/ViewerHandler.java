/*
 * Runs on the looper given at construction and stores viewer counts on the controller's public
 * fields. A count is only shown when viewerNumView is bound.
 */
package app.tortemex.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.common.log.CLog;

/**
 * what 1 stores the viewer count and shows it once the view exists.
 */
public class ViewerHandler extends Handler {
    public final RoomViewerController controller;

    public ViewerHandler(RoomViewerController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj instanceof String) {
            try {
                // Formatting comes first, so if it throws NumberFormatException, viewerNum keeps
                // its old value and the view is left as it was.
                String text = RoomViewerController.formatCount((String) msg.obj);
                controller.viewerNum = (String) msg.obj;
                if (controller.viewerNumView != null) {
                    controller.viewerNumView.setText(text);
                }
            } catch (NumberFormatException e) {
                CLog.w("RoomViewerController", "bad viewer count " + msg.obj);
            }
        }
    }
}
