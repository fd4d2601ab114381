/*
 * Application-wide lifecycle listener kept as a static instance: created SDK activities are
 * collected so they can be finished together, and every resumed activity becomes AppContext's top
 * activity.
 */
package app.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 SDK 的 Activity，并跟踪顶层 Activity (AppStateManager.init 注册)
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {

    public static AppActivityManager instance = new AppActivityManager();

    public final List<Activity> activities = new ArrayList<>();

    /**
     * SDK membership is decided only by the class name prefix.
     */
    public static boolean isSdkActivity(Activity activity) {
        String name = activity.getClass().getName();
        return name.startsWith("com.netease.ccrlsdk.") || name.startsWith("com.netease.cc.");
    }

    public void finishAllActivities() {
        // Iterates over a copy, so changes to the list during the loop cannot raise a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared right away instead of waiting for each onActivityDestroyed.
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isSdkActivity(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any resumed activity is recorded, SDK or not.
        AppContext.setTopActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        // The top is cleared only if it is still this activity, so a newer top set by another
        // resume is kept.
        if (AppContext.getTopActivity() == activity) {
            AppContext.setTopActivity(null);
        }
    }
}
