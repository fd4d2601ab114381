/*
 * Back button handler for the banner screen: it steps back through the web view's history, or
 * closes the activity when there is no earlier page to return to.
 */
package app.ui.banner;

import android.view.View;

import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerBackClickListener implements View.OnClickListener {
    public final BannerActivity activity;

    public BannerBackClickListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (BannerActivity.getWebView(activity).canGoBack()) {
            BannerActivity.getWebView(activity).goBack();
        } else {
            this.activity.finish();
        }
    }
}
