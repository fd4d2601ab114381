/*
 * Base for room controllers: every lifecycle hook is an empty default that subclasses override,
 * and ControllerManager.addController fills in manager. Until then, post2 and postDelayed drop
 * their action and getHost returns null.
 */
package app.tortemex.room;

import android.content.Intent;
import android.view.View;

import com.netease.ccrlsdk.live.model.RecordLiveParam;

public abstract class BaseController<M extends ControllerManager> {

    public M manager = null;

    public void onNewIntent(Intent intent) {
    }

    public void onLiveIntent(Intent intent, RecordLiveParam liveInfo) {
    }

    /**
     * Runs inline when already on the main thread and otherwise posts to it; the manager also
     * drops the action if its host is null.
     */
    public void post2(Runnable action) {
        if (manager != null) {
            manager.runOnMainThread(action);
        }
    }

    public void postDelayed(Runnable action, long delay) {
        if (manager != null) {
            manager.postDelayed(action, delay);
        }
    }

    public ControllerHost getHost() {
        return manager == null ? null : manager.getHost();
    }

    public void onTypeChanged(int type) {
    }

    public void setActive(boolean active) {

    }

    public void onStart() {
    }

    public void onLayoutChanged(int newLayout) {

    }

    public void onIntentBack(Intent intent, boolean killProcess) {
    }

    public void onViewCreated(View contentView) {

    }

    public void onViewRemoved(View contentView) {

    }

    public void onResume2() {

    }

    public void onPause() {

    }

    public void onStop2() {

    }

    public void onRefresh() {

    }

    public void onReset() {

    }

    public void onDestroy() {

    }

}
