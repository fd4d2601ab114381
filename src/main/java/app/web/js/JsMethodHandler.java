/*
 * Adapts a reflected method into a bridge message handler: each incoming message is logged, then
 * passed with its response callback to that method on the stored target.
 */
package app.web.js;

import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;

import java.io.Serializable;
import java.lang.reflect.Method;

public class JsMethodHandler implements WebViewJavascriptBridge.MessageHandler {

    public final Serializable target;
    public final Method method;

    /**
     * The bridge argument is not stored.
     */
    public JsMethodHandler(WebViewJavascriptBridge webViewJavascriptBridge, Method method, Serializable serializable) {
        this.method = method;
        this.target = serializable;
    }

    @Override
    public void handle(String str, WebViewJavascriptBridge.ResponseCallback responseCallback) {
        try {
            Log.i("WebView", String.format("handle JsMethod: %s(%s)", this.method.getName(), str), true);
            // The method must take a String and a ResponseCallback, in that order; a signature
            // mismatch or any exception thrown inside the method is caught and logged below.
            this.method.invoke(target, str, responseCallback);
        } catch (Exception e) {
            Log.e("WebView", String.format("handle JsMethod: %s", this.method.getName()), e, true);
        }
    }
}
