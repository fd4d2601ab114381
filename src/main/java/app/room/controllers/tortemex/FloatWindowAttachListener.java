/*
 * Forwards the float window's attach and detach callbacks to the controller's room manager, so
 * every registered controller gets onViewCreated or onViewRemoved with that window view; each
 * callback also writes an info log line.
 */
package app.room.controllers.tortemex;

import android.view.View;

import com.netease.cc.common.log.Log;

public class FloatWindowAttachListener implements View.OnAttachStateChangeListener {
    public final FloatWindowController controller;

    public FloatWindowAttachListener(FloatWindowController controller) {
        this.controller = controller;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.i("FloatWindowController", "float window  : onViewAttachedToWindow", true);
        this.controller.manager.dispatchViewCreated(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.i("FloatWindowController", "float window  : onViewDetachedFromWindow", true);
        this.controller.manager.dispatchViewRemoved(v);
    }
}
