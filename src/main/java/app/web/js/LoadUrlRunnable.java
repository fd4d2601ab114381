/*
 * Loads a URL into the bridge's web view when run, and skips an empty URL, a missing web view or a
 * bridge already marked as destroyed.
 */
package app.web.js;

import android.webkit.WebView;

import app.common.base.module.util.StringUtils;

import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

public class LoadUrlRunnable implements Runnable {

    public final WebViewJavascriptBridge bridge;
    public final String url;

    public LoadUrlRunnable(WebViewJavascriptBridge webViewJavascriptBridge, String url) {
        this.bridge = webViewJavascriptBridge;
        this.url = url;
    }

    @Override
    public void run() {
        if (StringUtils.isNotEmpty(url)) {
            // The web view and the destroyed flag are read at run time, not at construction, so a
            // bridge that is destroyed between posting and running is skipped.
            WebView webView = this.bridge.mWebView;
            if (webView != null && !this.bridge.isDestroy) {
                WebHelper.webViewLoadUrl(webView, url);
            }
        }
    }
}
