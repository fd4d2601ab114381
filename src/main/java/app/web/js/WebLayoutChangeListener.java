/*
 * Schedules the helper's height-change task on the main thread each time the observed view changes
 * size.
 */
package app.web.js;

import android.view.View;

import app.thread.MainThreadHandler;

import com.netease.ccrlsdk.web.js.WebHelper;

/**
 * WebView 尺寸变化后重新测量可见高度
 */
public class WebLayoutChangeListener implements View.OnLayoutChangeListener {

    public final WebHelper helper;

    public WebLayoutChangeListener(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height counts; a view that moves without resizing schedules
        // nothing.
        if (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft) {
            // Removing before posting keeps at most one run pending, so a burst of layout passes
            // collapses into one run.
            MainThreadHandler.remove(helper.heightChangeRunnable);
            MainThreadHandler.post(helper.heightChangeRunnable);
        }
    }
}
