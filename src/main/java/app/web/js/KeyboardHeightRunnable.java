/*
 * Decides whether the soft keyboard is showing by comparing the window's visible height with the
 * baseline height recorded earlier, then reports changes to the page. It shares state with
 * WebHelper: it reads decorViewInitHeight and webviewRealHeight, which ViewportMeasureRunnable
 * sets, and it updates the mIsSoftKeyboardShowing flag.
 */
package app.web.js;

import android.graphics.Rect;

import app.thread.MainThreadHandler;

import com.netease.ccrlsdk.web.js.WebHelper;

import java.util.Locale;

public class KeyboardHeightRunnable implements Runnable {

    public final WebHelper helper;

    public KeyboardHeightRunnable(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.activity == null) {
            return;
        }

        Rect rect = new Rect();
        helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: a baseline of 1800 and a visible height of 1000 give heightRest 800, which is
        // above 1800 / 3 = 600, so the keyboard counts as shown.
        int heightRest = helper.decorViewInitHeight - (rect.bottom - rect.top);
        // The keyboard counts as shown once it covers more than a third of the initial height
        boolean keyboardShown = heightRest > (helper.decorViewInitHeight / 3);
        if (!keyboardShown) {
            // While no keyboard is detected, heightChangeRunnable is queued again after 100 ms;
            // KeyboardLayoutListener removes it on each layout change.
            MainThreadHandler.postDelayed(
                    helper.heightChangeRunnable,
                    100L,
                    null);
        }

        // A report goes out when the keyboard was showing, whether it stays or hides, or when it
        // has just appeared; nothing is sent while it stays hidden.
        if (helper.mIsSoftKeyboardShowing || (!helper.mIsSoftKeyboardShowing && keyboardShown)) {
            helper.mIsSoftKeyboardShowing = keyboardShown;
            // The keyboard height is sent as a fraction of the web view height, for example 800 /
            // 1600 = 0.5.
            float heightRatio = (float) heightRest / helper.webviewRealHeight;
            helper.bridge.callHandler("onCallBack", String.format(Locale.CHINA, "{\"method\":\"updateCshowKeyboardHeight\",\"result\":{\"code\":0,\"kbvisibility\":%d,\"kbheight\":%f}}", helper.mIsSoftKeyboardShowing ? 1 : 0, heightRatio));
        }
    }
}
