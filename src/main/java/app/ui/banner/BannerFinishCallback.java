/*
 * Web callback that finishes the banner activity when a dismiss is reported; every other callback
 * keeps the adapter's empty body.
 */
package app.ui.banner;

import app.web.js.WebCallbackAdapter;

import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerFinishCallback extends WebCallbackAdapter {

    public final BannerActivity activity;

    public BannerFinishCallback(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.finish();
    }
}
