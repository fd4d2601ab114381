/*
 * Holds controllers by string key and fans calls out to them, running or posting actions on the
 * main looper through one lazily created Handler. Both runOnMainThread and postDelayed go through
 * isValidAction, so a null action, or any action once the host is null, is dropped with a warning.
 */
package app.tortemex.room;

import android.os.Handler;
import android.os.Looper;

import com.netease.cc.common.log.CLog;

import app.record.sdk.config.LogConstants;
import app.common.base.module.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControllerManager<C extends BaseController> {

    public ControllerHost host;

    public Handler handler;

    /**
     * Insertion-ordered, so each dispatch loop calls controllers in registration order; a
     * duplicate key replaces the earlier controller.
     */
    public Map<String, C> controllers = new LinkedHashMap<>();

    public ControllerManager(ControllerHost host) {
        this.host = host;
        // Both calls run inside this constructor, before any subclass constructor body or field
        // initializer, so overrides must not rely on subclass fields.
        this.setActive(true);
        registerControllers();
    }

    public void registerControllers() {

    }

    public ControllerHost getHost() {
        return host;
    }

    public void setActive(boolean active) {
    }

    public void runOnMainThread(Runnable action) {
        if (!isValidAction(action)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // Created on first need and bound to the main looper, so posts from any thread run
            // there.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(action);
        }
    }

    public void startAll() {
        for (C c : this.controllers.values()) {
            c.onStart();
        }
    }

    public void refreshAll() {
        for (C c : this.controllers.values()) {
            c.onRefresh();
        }
    }

    public boolean addController(String key, C controller) {
        // The assert fires only when assertions are enabled; otherwise a null controller just
        // returns false.
        assert controller != null;
        if (controller != null) {
            this.controllers.put(key, controller);
            controller.manager = this;
            return true;
        }
        return false;
    }

    public C getController(String tag) {
        // A null or empty tag returns null without touching the map.
        return StringUtils.isEmpty(tag) ? null : this.controllers.get(tag);
    }

    public void dispatchTypeChanged(int type) {
        for (C c : this.controllers.values()) {
            c.onTypeChanged(type);
        }
    }

    public void postDelayed(Runnable action, long delay) {
        if (!isValidAction(action)) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(action, delay);
    }

    public final boolean isValidAction(Runnable action) {
        boolean valid = true;
        if (action == null) {
            CLog.w(LogConstants.TAG, "%s action can't be null!", getClass().getSimpleName());
            valid = false;
        } else if (getHost() == null) {
            CLog.w(LogConstants.TAG, "%s getControllerMgrHost() can't be null!", getClass().getSimpleName());
            valid = false;
        }
        return valid;
    }
}
