/*
 * Web view client for the browser activity that fills in the title from the loaded page, shows
 * load errors as a toast and routes link navigation. Links with the mqqopensdkapi scheme are
 * opened outside the web view through LiveAppUtils.openUri; every other URL is passed to the
 * activity's own handleUrlLoading.
 */
package app.ui.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.manager.AppContext;
import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;

import com.netease.ccrlsdk.web.activity.BaseBrowserActivity;

public class BrowserWebViewClient extends WebViewClient {

    public final BaseBrowserActivity activity;

    public BrowserWebViewClient(BaseBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Take the page title when none was given or the page title should always be used
        if (StringUtils.isEmpty(activity.title) || activity.useWebTitle) {
            // A null or empty page title becomes an empty string, so the title is never left null
            // after this step.
            activity.title = StringUtils.isNotEmpty(webView.getTitle()) ? webView.getTitle() : "";
            BaseBrowserActivity.setTitleText(activity, activity.title);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // The error description from the web view is shown as a toast with a duration argument of
        // 1.
        LiveAppUtils.showToast(activity, description, 1);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (StringUtils.isNotEmpty(url)) {
            try {
                if (url.startsWith("mqqopensdkapi://")) {
                    // The boolean from openUri is returned as the override result.
                    return LiveAppUtils.openUri(AppContext.getApplication(), url, true);
                }
            } catch (Exception ignored) {
            }
        }
        // Reached for empty URLs, for URLs with other schemes, and when opening the external URI
        // throws.
        return activity.handleUrlLoading(webView, url);
    }
}
