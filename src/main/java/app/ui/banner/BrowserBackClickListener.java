/*
 * Back button handler for a browser activity: it goes back in the web view's history when it can,
 * and otherwise finishes the activity.
 */
package app.ui.banner;

import android.view.View;

import com.netease.ccrlsdk.web.activity.BaseBrowserActivity;

public class BrowserBackClickListener implements View.OnClickListener {
    public final BaseBrowserActivity activity;

    public BrowserBackClickListener(BaseBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
