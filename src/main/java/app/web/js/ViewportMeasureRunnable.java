/*
 * Records the window's visible height and the web view's on-screen height in the helper, where
 * they serve as the baselines for keyboard detection.
 */
package app.web.js;

import android.graphics.Rect;

import com.netease.ccrlsdk.web.js.WebHelper;

public class ViewportMeasureRunnable implements Runnable {

    public final WebHelper helper;

    public ViewportMeasureRunnable(WebHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // Measuring is skipped while the keyboard is showing, so the baseline heights are never
        // taken while the keyboard covers part of the window.
        if (!helper.mIsSoftKeyboardShowing && helper.activity != null && helper.webView != null) {
            Rect decorRect = new Rect();
            helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorRect);
            Rect webViewRect = new Rect();
            helper.webView.getGlobalVisibleRect(webViewRect);
            helper.decorViewInitHeight = decorRect.bottom - decorRect.top;
            helper.webviewRealHeight = webViewRect.bottom - webViewRect.top;
        }
    }
}
