/*
 * Counts started activities to tell when the whole app leaves or returns to the foreground, and
 * posts a Flag on each change. init must run before any of this is tracked.
 */
package lib.live.base.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import app.manager.AppActivityManager;
import app.manager.AppContext;
import app.model.Flag;

/**
 * 前后台状态：切到后台时发 Flag(true)，回到前台发 Flag(false)；同时注册 AppActivityManager
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    private static final AppStateManager sInstance = new AppStateManager();

    public int startedCount;
    public boolean background;
    private Application application;

    public static AppStateManager getInstance() {
        return sInstance;
    }

    public void init() {
        // Repeat calls return early, so neither callback set is registered twice.
        if (application != null) {
            return;
        }
        application = AppContext.getApplication();
        application.registerActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(AppActivityManager.instance);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // background starts false, so the very first activity start posts nothing.
        if (background) {
            background = false;
            EventBus.getDefault().post(new Flag(false));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A stop during a configuration change such as rotation is not treated as backgrounding,
        // because the activity restarts at once. Example: A starts B, so the counts go 1, 2, then
        // A stops and the count drops to 1, and nothing is posted.
        if (startedCount <= 0 && !activity.isChangingConfigurations()) {
            // Clamps the count so an unmatched stop cannot push it below zero.
            startedCount = 0;
            background = true;
            EventBus.getDefault().post(new Flag(true));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
