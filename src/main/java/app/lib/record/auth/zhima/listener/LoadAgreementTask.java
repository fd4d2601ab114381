/*
 * Runnable that installs a WebViewClient on the fragment's webView and then loads the agreement
 * URL built from AGREEMENT_PATH.
 */
package app.lib.record.auth.zhima.listener;

import app.live.helper.LiveAppUtils;
import app.live.record.auth.zhima.AuthCallback;
import app.record.sdk.config.ApiConstants;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;
import com.netease.ccrlsdk.web.js.WebHelper;

/**
 * 在协议页的WebView中加载协议，加载完成后关闭加载框
 */
public class LoadAgreementTask implements Runnable {
    public final AuthSignAgreementFragment fragment;

    public LoadAgreementTask(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The client is set before the load starts, so onPageFinished fires for this load.
        fragment.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The callback is looked up when the page finishes. If it is null by then, the
                // loading state is left as it is.
                AuthCallback callback = AuthSignAgreementFragment.getAuthCallback(fragment);
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        });
        WebHelper.webViewLoadUrl(fragment.webView, LiveAppUtils.buildApiUrl(ApiConstants.AGREEMENT_PATH));
    }
}
