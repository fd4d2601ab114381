/*
 * On every global layout change, removes any pending heightChangeRunnable and posts
 * layoutChangeRunnable to the main thread.
 */
package app.web.js;

import android.view.ViewTreeObserver;

import app.thread.MainThreadHandler;

import com.netease.ccrlsdk.web.js.WebHelper;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final WebHelper helper;

    public KeyboardLayoutListener(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout() {
        MainThreadHandler.remove(helper.heightChangeRunnable);
        MainThreadHandler.post(helper.layoutChangeRunnable);
    }
}
