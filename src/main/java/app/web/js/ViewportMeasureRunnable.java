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
        // Measures only while the keyboard is hidden, so the stored heights are the baseline
        // KeyboardHeightRunnable compares against.
        if (!helper.mIsSoftKeyboardShowing && helper.activity != null && helper.webView != null) {
            Rect rect = new Rect();
            helper.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            Rect rect2 = new Rect();
            helper.webView.getGlobalVisibleRect(rect2);
            helper.decorViewInitHeight = rect.bottom - rect.top;
            helper.webviewRealHeight = rect2.bottom - rect2.top;
        }
    }
}
