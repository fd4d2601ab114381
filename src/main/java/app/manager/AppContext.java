/*
 * Static access point to the Application and the handlers through a host installed in
 * sdkContextProvider, plus a weak record of the top activity.
 */
package app.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * SDK 的 Application、Handler 与当前顶层 Activity
 */
public class AppContext {

    public interface AppContextHost {
        Application getContext();

        Handler getBackgroundHandler();

        Handler getHandler();
    }

    /**
     * Must be set before getApplication, getContext or either handler getter, since they call it
     * without a null check.
     */
    public static AppContextHost sdkContextProvider;

    /**
     * A WeakReference, so the stored activity can still be garbage collected and getTopActivity
     * may then return null.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static Application getApplication() {
        return sdkContextProvider.getContext();
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Handler getHandler() {
        return sdkContextProvider.getHandler();
    }

    public static Handler getBackgroundHandler() {
        return sdkContextProvider.getBackgroundHandler();
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }

    public static void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }
}
