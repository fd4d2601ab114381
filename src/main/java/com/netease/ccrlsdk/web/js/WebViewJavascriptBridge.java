/*
 * Connects a WebView page's script with native handler methods in both directions. The constructor
 * enables JavaScript and exposes JsInterface under JS_INTERFACE. After each page load,
 * injectJavascript runs JS_SHIM, which defines window.WebViewJavascriptBridge. A page message
 * arrives through send and is parsed by handleMessageFromJs. It is then looked up in
 * messageHandlers, which registerHandler fills, and run on the main thread with a callback that
 * answers through dispatchToJs. Once isDestroy is set, nothing goes in or out.
 */
package com.netease.ccrlsdk.web.js;

import app.thread.MainThreadHandler;
import app.web.js.JsHandler;
import app.web.js.JsMethodHandler;
import app.web.js.JsMethodInvokeRunnable;
import app.web.js.LoadUrlRunnable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.cc.common.log.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页与客户端的JS桥：网页通过 _WebViewJavascriptBridge.send(json) 调用客户端方法，
 * 客户端通过 WebViewJavascriptBridge._handleMessageFromJava(json) 回调或推送给网页
 */
public class WebViewJavascriptBridge implements Serializable {

    public static final String JS_INTERFACE = "_WebViewJavascriptBridge";

    /**
     * 页面加载完成后注入，提供 callHandler/registerHandler
     */
    public static final String JS_SHIM = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},handlers={},uid=1;"
            + "function send(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "window." + JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(n,d,cb){send(n,typeof d==='string'?d:JSON.stringify(d||{}),cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "_handleMessageFromJava:function(m){if(m.responseId){var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}}"
            + "else{var h=handlers[m.handlerName];if(h){h(m.data);}}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    /**
     * Transient, so serializing the bridge skips the activity and the view.
     */
    public transient Activity mContext;
    public transient WebView mWebView;
    /**
     * Checked before every outgoing dispatch and every incoming message; setDestroy(true) silences
     * the bridge.
     */
    public boolean isDestroy = false;
    /**
     * Keyed by handler name, so a later registration under the same name replaces the earlier one;
     * it is read from the WebView's JavaScript thread.
     */
    public final Map<String, MessageHandler> messageHandlers = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public WebViewJavascriptBridge(Activity context, WebView webView) {
        this.mContext = context;
        this.mWebView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        // Makes JsInterface.send callable from page script as
        // window._WebViewJavascriptBridge.send.
        webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE);
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }

    /**
     * 注册对象上所有 @JsHandler 方法，方法名即网页调用名
     */
    public void registerHandler(Object target) {
        // getDeclaredMethods covers only methods declared on the target's own class, not inherited
        // ones.
        for (Method method : target.getClass().getDeclaredMethods()) {
            // Annotated methods with any other parameter count are skipped silently.
            if (method.isAnnotationPresent(JsHandler.class) && method.getParameterTypes().length == 2) {
                method.setAccessible(true);
                // The cast throws ClassCastException if target is not Serializable.
                messageHandlers.put(method.getName(), new JsMethodHandler(this, method, (Serializable) target));
            }
        }
    }

    /**
     * 页面加载完成时注入JS桥
     */
    public void injectJavascript() {
        // The shim returns early when window.WebViewJavascriptBridge already exists, so a second
        // injection keeps the page's handlers and pending callbacks.
        MainThreadHandler.post(new LoadUrlRunnable(this, "javascript:" + JS_SHIM));
    }

    /**
     * 推送给网页注册的 handler
     */
    public void callHandler(String handlerName, String data) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            // data is sent as a string, and the shim passes it to the page handler unchanged.
            message.put("data", data);
        } catch (JSONException e) {
            Log.e("WebView", e, true);
        }
        // On a JSONException the message is still sent, with whatever fields were set before the
        // failure.
        dispatchToJs(message);
    }

    public void dispatchToJs(JSONObject message) {
        if (isDestroy) {
            return;
        }
        // The message's JSON text is pasted in as the call's argument. The window check makes the
        // call a no-op before the shim exists. Example: {"handlerName":"x","data":"y"} reaches
        // handlers.x("y").
        MainThreadHandler.post(new LoadUrlRunnable(this,
                "javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromJava(" + message + ");"));
    }

    /**
     * 网页发来的一条消息，在主线程交给对应 handler
     */
    public void handleMessageFromJs(String json) {
        if (isDestroy) {
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            // A missing handlerName gives an empty string, which finds no handler because method
            // names are never empty.
            String handlerName = message.optString("handlerName");
            MessageHandler handler = messageHandlers.get(handlerName);
            if (handler == null) {
                Log.w("WebView", "no js handler: " + handlerName, true);
                return;
            }
            // The null default keeps a missing callbackId null, so the reply is skipped rather
            // than sent under an empty id.
            String callbackId = message.optString("callbackId", null);
            ResponseCallback callback = new BridgeResponseCallback(callbackId);
            // The handler runs on the main thread, not on the thread that delivered the message
            // from the page.
            MainThreadHandler.post(new JsMethodInvokeRunnable(this, handler, message.optString("data"), callback));
        } catch (JSONException e) {
            Log.e("WebView", e, true);
        }
    }

    public class JsInterface {
        @JavascriptInterface
        public void send(String json) {
            handleMessageFromJs(json);
        }
    }

    public interface MessageHandler {
        void handle(String data, ResponseCallback responseCallback);
    }

    public interface ResponseCallback {
    }

    public class BridgeResponseCallback implements ResponseCallback {
        public final String callbackId;

        public BridgeResponseCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        /**
         * 网页未带 callbackId 时不回复
         */
        public void callback(String data) {
            if (callbackId == null) {
                return;
            }
            JSONObject message = new JSONObject();
            try {
                // In the shim, responseId selects the stored page callback, which is deleted
                // before it runs, so each id is answered at most once.
                message.put("responseId", callbackId);
                message.put("responseData", data);
            } catch (JSONException e) {
                Log.e("WebView", e, true);
            }
            dispatchToJs(message);
        }
    }
}
