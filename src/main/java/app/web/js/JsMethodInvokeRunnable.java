/*
 * Holds one bridge message and its response callback so that the handler call can be deferred as a
 * Runnable; the bridge argument is not kept.
 */
package app.web.js;

import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

public class JsMethodInvokeRunnable implements Runnable {

    public final WebViewJavascriptBridge.MessageHandler handler;
    public final String message;
    public final WebViewJavascriptBridge.ResponseCallback callback;

    public JsMethodInvokeRunnable(WebViewJavascriptBridge webViewJavascriptBridge, WebViewJavascriptBridge.MessageHandler handler, String message, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        this.handler = handler;
        this.message = message;
        this.callback = responseCallback;
    }

    @Override
    public void run() {
        this.handler.handle(this.message, this.callback);
    }
}
