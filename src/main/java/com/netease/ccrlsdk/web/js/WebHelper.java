/*
 * Implements the native side of a JavaScript bridge for one embedded WebView. The public methods
 * marked @JsHandler are handed to WebViewJavascriptBridge by registerHandle. Each takes a JSON
 * string from the page and answers through its ResponseCallback or by calling the page's
 * "onCallBack" handler. Most replies are built by getResult or getErrorResult as an envelope with
 * code, message and optional data. Pages subscribe to socket events by sid and cid through
 * registerService, and the shared webEvent list is read by the EventBus subscriber that forwards
 * matches as "onRecvServiceData". The constructor configures the view, registers with EventBus and
 * installs layout listeners, and destroy undoes all of this.
 */
package com.netease.ccrlsdk.web.js;

import app.login.session.LoginManager;
import app.userinfo.UserInfoManager;
import app.record.sdk.config.LogConstants;
import app.sdk.ui.dialog.EffectDialog;
import app.common.util.KeyboardUtil;
import app.manager.AppContext;
import app.device.DeviceInfo;
import app.common.base.module.util.StringUtils;
import app.web.js.AlertCancelListener;
import app.web.js.AlertConfirmListener;
import app.web.js.DismissCallback;
import app.web.js.JsHandler;
import app.web.js.KeyboardHeightRunnable;
import app.web.js.KeyboardLayoutListener;
import app.web.js.ViewportMeasureRunnable;
import app.web.js.WebCallbackAdapter;
import app.web.js.WebLayoutChangeListener;
import app.sdk.web.bridge.js.event.KeyboardInputEvent;
import app.support.text.builder.LogBuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.ActEvent;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge.BridgeResponseCallback;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge.ResponseCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.internal.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, context and WebView of a single page, so each WebView needs its own
 * instance, released by destroy.
 */
public class WebHelper implements Serializable {

    /**
     * Taken from the context when it is an Activity, otherwise from AppContext's top activity.
     * destroy sets both this field and context to null, so handlers that use them should not run
     * after it.
     */
    public Activity activity;
    public Context context;

    /**
     * Page subscriptions, each an ActEvent holding only sid and cid. registerService never checks
     * for duplicates, so registering sid 5 with cid 0 twice makes onEvent forward each sid 5 event
     * twice.
     */
    public final List<ActEvent> webEvent = new ArrayList<>();
    /**
     * Created in the constructor but given no handlers until registerHandle is called.
     */
    public WebViewJavascriptBridge bridge;

    /**
     * Set by setWebHelperListener. setSize, webSizeChanged and hideCloseButton cast it to
     * WebCallbackAdapter, so those handlers expect a listener of that type.
     */
    public DismissCallback mWebHelperListener;
    public WebView webView;

    /**
     * State shared with the keyboard listeners and runnables below, which all receive this
     * instance. decorViewInitHeight is the visible window height captured once when the listeners
     * are installed.
     */
    public boolean mIsSoftKeyboardShowing = false;
    public int decorViewInitHeight = 0;
    public int webviewRealHeight = 0;
    public Runnable layoutChangeRunnable = new KeyboardHeightRunnable(this);
    public Runnable heightChangeRunnable = new ViewportMeasureRunnable(this);

    public ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;

    /**
     * Values for the "code" field of every reply; getErrorResult always uses RESULT_ERROR.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 0;

    /**
     * Order matters here: activity must be resolved before the bridge is built and before
     * initLayoutChangeListener reads its window.
     */
    public WebHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.activity = context instanceof Activity ? (Activity) context : AppContext.getTopActivity();
        this.bridge = new WebViewJavascriptBridge(activity, webView);

        // Lets pages read files and keep state in app cache, DOM storage and Web SQL databases.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        //webview UA
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " cc_android_client" + getDefaultUserAgent());

        // Mixed-content modes exist only from Lollipop on; compatibility mode lets an HTTPS page
        // load some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // From here on, both onEvent subscribers receive events. EventBus keeps a reference to
        // this helper until destroy unregisters it.
        EventBus.getDefault().register(this);

        // Runs last because it needs both activity and webView to be set.
        initLayoutChangeListener();
    }

    /**
     * Removes the interface named searchBoxJavaBridge_ only on API levels 11 to 16: API 16 passes
     * the test, while API 17 fails the sdkInt < 17 check. webViewLoadUrl calls this before every
     * load.
     */
    @SuppressLint("NewApi")
    public static void fixWebViewLeak(WebView webView) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt > 10 && sdkInt < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    private void initLayoutChangeListener() {
        // Every install starts by assuming the keyboard is hidden.
        this.mIsSoftKeyboardShowing = false;
        this.mLayoutChangeListener = new KeyboardLayoutListener(this);

        // The visible display frame gives the baseline height before any keyboard appears: a frame
        // with top 72 and bottom 1920 stores 1848.
        Rect drawRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(drawRect);
        decorViewInitHeight = drawRect.bottom - drawRect.top;
        webView.addOnLayoutChangeListener(new WebLayoutChangeListener(this));

        // The listener instance is kept in a field so that destroy can remove the exact object
        // added here. A failure is logged rather than thrown, so construction still completes.
        try {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        }
        catch (Exception e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * Builds the suffix appended to the WebView user agent from the device SN, a fixed version
     * literal, the uid (or "0" when uid is null) and OkHttp's user agent. The leading space
     * separates it from the preceding " cc_android_client" token.
     */
    @JsHandler
    private String getDefaultUserAgent() {
        String deviceSN = AppConfig.getDeviceSN();
        AppContext.getApplication();
        return String.format(" Platform/Android SN/%s APP_VERSION/%s USER_UID/%s app/cc_record OKHTTP/%s",
                             deviceSN,
                             "1.0.9.2(440597)",
                             UserInfoManager.getInstance().uid == null ? "0" : UserInfoManager.getInstance().uid,
                             Version.userAgent());
    }

    /**
     * Replies with a fixed number, for example
     * {"code":1,"message":"ok","data":{"version":440597}}. Like most handlers here, it casts the
     * callback to BridgeResponseCallback. On a JSONException it only logs and the page gets no
     * reply.
     */
    @JsHandler
    public void getVersion(String data, ResponseCallback responseCallback) {
        try {
            JSONObject dataJsonObject = new JSONObject();
            AppContext.getApplication();
            dataJsonObject.put("version", 440597);
            String result = getResult(RESULT_OK, "ok", dataJsonObject);
            ((BridgeResponseCallback) responseCallback).callback(result);
        }
        catch (JSONException e) {
            Log.e(LogConstants.TAG, e, true);
        }
    }

    /**
     * When logged in, replies with userJson as data; if userJson is null, getResult simply leaves
     * out the data field. When logged out, replies {"code":0,"message":""}.
     */
    @JsHandler
    public void getUserInfo(String data, ResponseCallback responseCallback) {
        if (LoginManager.getInstance().loggedIn) {
            String json = getResult(RESULT_OK, "ok", UserInfoManager.getInstance().userJson);
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
        else {
            String json = getErrorResult("");
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
    }

    /**
     * Collects profile, ticket and coin fields only for a logged-in user; ptype is always 2 and
     * "urs" comes from the label field. A JSONException is logged and no reply is sent.
     */
    @JsHandler
    public void getUserStatus(String data, ResponseCallback responseCallback) {
        try {
            JSONObject resultJson = new JSONObject();
            if (LoginManager.getInstance().loggedIn) {
                resultJson.put("uid", UserInfoManager.getInstance().uid);
                resultJson.put("nickname", UserConfig.getUserNickName());
                resultJson.put("ptype", 2);
                resultJson.put("purl", UserConfig.getUserPUrl());
                resultJson.put("urs", UserInfoManager.getInstance().label);
                resultJson.put("cticket", UserConfig.getUserCTicket());

                resultJson.put("diamondcoin", UserConfig.getUserDiamondCoin());
                resultJson.put("goldcoin", UserConfig.getUserGoldCoin());
                resultJson.put("silvercoin", UserConfig.getUserSilverCoin());

                String json = getResult(RESULT_OK, "ok", resultJson);
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
            else {
                String json = getErrorResult("");
                ((BridgeResponseCallback) responseCallback).callback(json);
            }

        }
        catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * The os field joins "Android " with the release string, so a release of "9" gives "Android
     * 9".
     */
    @JsHandler
    public void getDeviceInfo(String data, ResponseCallback responseCallback) {
        try {
            JSONObject result = new JSONObject();
            result.put("device", DeviceInfo.getDeviceModel());
            result.put("os", "Android " + Build.VERSION.RELEASE);

            String json = getResult(RESULT_OK, "ok", result);
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
        catch (JSONException e) {
            Log.e(LogConstants.TAG, e, true);
        }
    }

    /**
     * The string from CCRecordLiveSDKMgr.getGameRoleInfo() is parsed as a JSON object. If it is
     * not valid JSON, the exception is caught and logged and the page gets no reply.
     */
    @JsHandler
    public void getGameRoleInfo(String data, ResponseCallback responseCallback) {
        try {
            if (LoginManager.getInstance().loggedIn) {
                String json = getResult(RESULT_OK, "ok", new JSONObject(CCRecordLiveSDKMgr.getGameRoleInfo()));
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
            else {
                String json = getErrorResult("");
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
        }
        catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    /**
     * gametype is -1 when the SDK has not been initialised, as obtainGameType shows. Unlike most
     * handlers, a JSONException here still sends an error reply.
     */
    @JsHandler
    public void getVideoGameType(String data, ResponseCallback responseCallback) {
        try {
            JSONObject result = new JSONObject();
            result.put("gametype", obtainGameType());

            String json = getResult(RESULT_OK, "ok", result);
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
        catch (JSONException e) {
            Log.e("WebHelper", e, true);
            String json = getErrorResult("");
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
    }

    /**
     * Does nothing for empty data and never calls responseCallback; the static overload does the
     * parsing.
     */
    @JsHandler
    public void openSystemBrowser(String data, ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            openSystemBrowser(context, data);
        }
    }

    /**
     * 来自H5
     */
    @JsHandler
    public void sendMsg(String data, ResponseCallback responseCallback) {
        // Sends nothing back to the page. A missing "params" object makes getJSONObject throw, so
        // the message is logged and not sent.
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                // The cast keeps only the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
                short sid = (short) jo.optInt("sid");
                short cid = (short) jo.optInt("cid");

                JsonData params = new JsonData();
                JSONObject paramsObj = jo.getJSONObject("params");
                // Copies every key from params into the JsonData map one at a time, so the TCP
                // payload holds exactly the page's keys.
                Iterator paramsIt = paramsObj.keys();
                while (paramsIt.hasNext()) {
                    String key = paramsIt.next().toString();
                    params.mJsonData.put(key, paramsObj.opt(key));
                }

                Log.d(LogConstants.TAG, String.format("sendMsg call back sid: %s, cid: %s, data: %s", sid, cid, params.toString()), false);
                TCPClient.getInstance(AppContext.getApplication()).send(sid, cid, sid, cid, params, true, true);
            }
            catch (JSONException e) {
                Log.e(LogConstants.TAG, e, true);
            }
        }
    }

    @JsHandler
    @Deprecated
    public void close(String data, ResponseCallback responseCallback) {
        closeWebView(data, responseCallback);
    }

    @JsHandler
    @Deprecated
    public void closeGameView(String data, ResponseCallback responseCallback) {
        closeWebView(data, responseCallback);
    }

    @JsHandler
    public void closeWebView(String data, ResponseCallback responseCallback) {
        // The dismiss callback runs before the reply is sent. With no listener, nothing happens
        // and the page gets no reply.
        if (null != mWebHelperListener) {
            mWebHelperListener.onDismiss();

            String json = getResult(RESULT_OK, "ok", null);
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
    }

    @JsHandler
    public void setSize(String data, ResponseCallback responseCallback) {
        // Expects {"size":{"width":..,"height":..}}; a missing width or height falls back to 0
        // through optInt. Returns silently when size or the listener is absent, and never replies.
        try {
            JSONObject object = new JSONObject(data);
            JSONObject sizeObject = object.optJSONObject("size");
            if (null == sizeObject) {
                return;
            }

            int width = sizeObject.optInt("width");
            int height = sizeObject.optInt("height");

            if (null == mWebHelperListener) {
                return;
            }

            ((WebCallbackAdapter) mWebHelperListener).setSize(width, height);
        }
        catch (JSONException e) {
            Log.e(LogConstants.TAG, "setSize error", e, true);
        }
    }

    /**
     * A cid of 0 acts as a wildcard, both in onEvent and in unregisterService. The success message
     * is a single space. Empty data produces no reply at all.
     */
    @JsHandler
    public void registerService(String data, ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                short sid = (short) jo.optInt("sid");
                short cid = (short) jo.optInt("cid");

                ActEvent event = new ActEvent(sid, cid, null);
                webEvent.add(event);

                String json = getResult(RESULT_OK, " ", null);
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
            catch (JSONException e) {
                Log.e(LogConstants.TAG, e, true);
                String json = getErrorResult("JSONException");
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
        }
    }

    @JsHandler
    public void unregisterService(String data, ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                short sid = (short) jo.optInt("sid");
                short cid = (short) jo.optInt("cid");

                // Matches are gathered first and removed afterwards, because removing from
                // webEvent while the for-each loop iterates it would throw
                // ConcurrentModificationException.
                List<ActEvent> events = new ArrayList<>();
                for (ActEvent event : webEvent) {
                    // A cid of 0 removes every entry with the sid; any other cid removes exact
                    // matches only. With entries (5,0), (5,3) and (6,3), sid 5 with cid 3 removes
                    // only (5,3), while sid 5 with cid 0 removes both sid 5 entries.
                    if (sid == event.sid && (cid == 0 || cid == event.cid)) {
                        events.add(event);
                    }
                }

                webEvent.removeAll(events);

                String json = getResult(RESULT_OK, " ", null);
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
            catch (JSONException e) {
                Log.e(LogConstants.TAG, e, true);
                String json = getErrorResult("JSONException");
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
        }
    }

    @JsHandler
    public void unregisterAllService(String data, ResponseCallback responseCallback) {
        // The content of data is ignored, but data must be non-empty or nothing is cleared.
        if (StringUtils.isNotEmpty(data)) {
            webEvent.clear();

            String json = getResult(RESULT_OK, "ok", null);
            ((BridgeResponseCallback) responseCallback).callback(json);
        }
    }

    /**
     * Opens the setting screen with the current live URL and id when a top activity exists. It
     * never replies; failures are only logged.
     */
    @JsHandler
    public void openPlayLiveSettingView(String data, ResponseCallback responseCallback) {
        try {
            if (AppContext.getTopActivity() != null) {
                LiveSettingActivity.launch(LiveInfoManager.getInstance().liveUrl, LiveInfoManager.getInstance().liveId);
            }
        }
        catch (Exception e) {
            Log.e(LogConstants.TAG, e, true);
        }
    }

    /**
     * Runs on the main thread. An entry matches when the sid is equal and its cid is 0 or equal to
     * the event's cid. Each matching entry sends the event's string form once more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActEvent event) {
        for (ActEvent service : webEvent) {
            if (service.sid != event.sid) {
                continue;
            }

            if (service.cid != 0 && service.cid != event.cid) {
                continue;
            }

            bridge.callHandler("onRecvServiceData", event.toString());
        }
    }

    /**
     * isHalfSize is false when the key is missing. The page gets no reply.
     */
    @JsHandler
    public void webSizeChanged(String data, ResponseCallback responseCallback) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                boolean isHalfSize = jo.optBoolean("isHalfSize");

                if (null == mWebHelperListener) {
                    return;
                }

                ((WebCallbackAdapter) mWebHelperListener).onWebSizeChanged(isHalfSize);
            }
            catch (JSONException e) {
                Log.e("WebHelper", e, true);
            }
        }
    }

    @JsHandler
    public void alert(String data, ResponseCallback responseCallback) {
        // The dialog is built on the top activity and always has the btn1 button; a negative
        // button is added only when btn2 is non-empty.
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                String text = jo.optString("text");
                String des1 = jo.optString("btn1");
                String des2 = jo.optString("btn2");

                EffectDialog dialog = new EffectDialog(AppContext.getTopActivity());
                dialog.setCancelable2(true)
                      .setCanceledOnTouchOutside2(true)
                      .setDialogTitle(null)
                      .setMessage(text)
                      .setPositiveButton(des1)
                      .setPositiveClickListener(new AlertConfirmListener(this, dialog));
                if (StringUtils.isNotEmpty(des2)) {
                    dialog.setNegativeButton(des2)
                          .setNegativeClickListener(new AlertCancelListener(this, dialog));
                }
                dialog.show();

                // The ok reply is sent as soon as the dialog shows, before the user taps anything,
                // so it never carries the user's choice.
                String json = getResult(RESULT_OK, "ok", null);
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
            catch (JSONException e) {
                Log.e(LogConstants.TAG, e, true);
            }
        }
    }

    @JsHandler
    public void hideCloseButton(String data, ResponseCallback responseCallback) {
        // A hide value of 1 hides the button; any other value, including a missing key (default
        // 0), shows it. The result goes to the page's "onCallBack" handler, not to
        // responseCallback.
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                int hide = jo.optInt("hide", 0);
                if (mWebHelperListener != null) {
                    ((WebCallbackAdapter) mWebHelperListener).setCloseButtonVisible(hide != 1);
                }

                bridge.callHandler("onCallBack", "{\"method\":\"hideCloseButton\",\"result\":{\"code\":1}}");
            }
            catch (JSONException e) {
                Log.e(LogConstants.TAG, e, true);
                bridge.callHandler("onCallBack", "{\"method\":\"hideCloseButton\",\"result\":{\"code\":0}}");
            }
        }
    }

    @JsHandler
    public void showKeyboard(String data, ResponseCallback callback) {
        try {
            JSONObject object = new JSONObject(data);
            boolean show = object.optBoolean("show");
            int type = object.optInt("type");
            String id = object.optString("id");
            String content = object.optString("content");
            String hint = object.optString("hint");
            int style = object.optInt("style");
            if (type == 0) {//系统键盘
                if (show) {
                    KeyboardUtil.showSoftInput(webView);
                }
                else {
                    KeyboardUtil.hideSoftInput(webView);
                }
            }
            else if (type == 1) {
                if (webView.getContext() instanceof FragmentActivity) {
                    JsInputDialogFragment fragment = new JsInputDialogFragment();
                    fragment.show(((FragmentActivity) webView.getContext()).getSupportFragmentManager(), id, content, hint, style);
                }
            }
            String json = getResult(RESULT_OK, "ok", null);
            ((BridgeResponseCallback) callback).callback(json);
        }
        catch (JSONException e) {
            Log.e("WebHelper", e, true);
        }
    }

    @JsHandler
    public void checkAppInstalled(String data, ResponseCallback responseCallback) {
        // Both outcomes reply with code 1 and differ only in installed_app, 1 or 0. Malformed data
        // yields 0, because the static check handles parse errors itself.
        if (StringUtils.isNotEmpty(data)) {
            try {
                if (checkAppInstalled(context, data)) {
                    JSONObject result = new JSONObject();
                    result.put("installed_app", 1);
                    String json = getResult(RESULT_OK, "ok", result);
                    ((BridgeResponseCallback) responseCallback).callback(json);
                }
                else {
                    JSONObject result = new JSONObject();
                    result.put("installed_app", 0);
                    String json = getResult(RESULT_OK, "ok", result);
                    ((BridgeResponseCallback) responseCallback).callback(json);
                }
            }
            catch (JSONException e) {
                Log.e("checkAppInstalled", String.format("data from web: %s", data), e, true);
                String json = getErrorResult("");
                ((BridgeResponseCallback) responseCallback).callback(json);
            }
        }
    }

    @JsHandler
    public void forceOpenApp(String data, ResponseCallback responseCallback) {
        // Unlike the static checkAppInstalled, the static forceOpenApp throws JSONException, so
        // malformed data reaches the catch below and reports code 0.
        if (StringUtils.isNotEmpty(data)) {
            try {
                if (forceOpenApp(context, data)) {
                    bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":1}}");
                }
                else {
                    bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":0}}");
                }
            }
            catch (JSONException e) {
                Log.e("forceOpenApp", String.format("data from web: %s", data), e, true);
                bridge.callHandler("onCallBack", "{\"method\":\"forceOpenApp\",\"result\":{\"code\":0}}");
            }
        }
    }

    /**
     * Runs on a background thread and sends the page the id and content typed in the input dialog,
     * with null values replaced by "". Here code sits at the top level beside method, not inside
     * result as in hideCloseButton's reply.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(KeyboardInputEvent inputEvent) {
        if (inputEvent == null) {
            return;
        }

        String id = inputEvent.id == null ? "" : inputEvent.id;
        String content = inputEvent.content == null ? "" : inputEvent.content;
        if (bridge != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", RESULT_OK);
                jsonObject.put("method", "showKeyboard");
                JSONObject result = new JSONObject();
                result.put("id", id);
                result.put("content", content);
                jsonObject.put("result", result);
                bridge.callHandler("onCallBack", jsonObject.toString());
            }
            catch (JSONException e) {
                Log.e(LogBuilder.start("JsInputCallBack error : ").append(e.getMessage()).toString(), false);
            }
        }
    }

    /**
     * Returns true when at least one activity can handle a VIEW intent for appUrl. An empty data
     * string, an empty appUrl or a parse error returns false.
     */
    public static boolean checkAppInstalled(Context context, String data) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jo = new JSONObject(data);
                String appUrl = jo.optString("appUrl");
                if (StringUtils.isNotEmpty(appUrl)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
                    List<ResolveInfo> list = AppContext.getApplication().getPackageManager().queryIntentActivities(intent, 0);
                    if (list != null && !list.isEmpty()) {
                        return true;
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The app is started through the top activity only when the intent resolves and a top activity
     * exists; otherwise it returns false without starting anything.
     */
    public static boolean forceOpenApp(Context context, String data) throws JSONException {
        JSONObject jo = new JSONObject(data);
        String appUrl = jo.optString("appUrl");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && !list.isEmpty() && AppContext.getTopActivity() != null) {
            AppContext.getTopActivity().startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an Activity. The intent
     * is started without first checking that any activity can handle it.
     */
    public static void openSystemBrowser(Context context, String data) {
        try {
            JSONObject jo = new JSONObject(data);
            String url = jo.optString("url");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the live URL string to a number with StringUtils.toInt, and returns -1 when the SDK
     * has not been initialised.
     */
    private int obtainGameType() {
        if (CCRecordLiveSDKMgr.hasInitSDK()) {
            return StringUtils.toInt(LiveInfoManager.getInstance().liveUrl);
        }
        return -1;
    }

    /**
     * Builds the reply envelope: getResult(1, "ok", null) gives {"code":1,"message":"ok"}, and a
     * non-null data adds a "data" field. Returns an empty string if building fails.
     */
    public String getResult(final int code, final String message, final JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", message);

            if (data != null) {
                object.put("data", data);
            }
        }
        catch (JSONException je) {
            Log.e(LogConstants.TAG, je, true);
            return "";
        }

        return object.toString();
    }

    /**
     * Static so the static helpers can use it as well; getErrorResult("") gives
     * {"code":0,"message":""}.
     */
    public static String getErrorResult(final String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", RESULT_ERROR);
            object.put("message", message);
        }
        catch (JSONException je) {
            Log.e(LogConstants.TAG, je, true);
        }

        return object.toString();
    }

    public void destroy() {
        Log.d(LogConstants.TAG, "web helper destroy", false);
        // Unregistering comes first so no event is forwarded into a bridge that is being torn
        // down. Next the bridge is marked destroyed and the view is released.
        EventBus.getDefault().unregister(this);
        bridge.setDestroy(true);
        destroyWebView(webView);
        mWebHelperListener = null;

        try {
            // Removes the same listener instance that initLayoutChangeListener added. activity and
            // context are cleared inside the try, so if the removal throws they stay set.
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
            activity = null;
            context = null;
        }
        catch (Exception e) {
            Log.e("WebHelper", e, true);
        }
    }

    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            // Loads a blank page and clears history and cache, including disk files (true), before
            // tearing the view down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);

            // The view is detached from its parent first, because WebView.destroy expects it to be
            // out of the view hierarchy.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            webView.destroy();
        }
    }

    /**
     * Does nothing when either argument is null. Any exception from loading is logged rather than
     * thrown.
     */
    public static void webViewLoadUrl(WebView webView, String url) {
        if (webView == null) {
            return;
        }

        if (url == null) {
            return;
        }

        try {
            fixWebViewLeak(webView);
            webView.loadUrl(url);
        }
        catch (Exception e) {
            Log.e(LogConstants.TAG, e, true);
        }
    }

    /**
     * The listener is used by the close, size and close-button handlers, and destroy sets it back
     * to null.
     */
    public void setWebHelperListener(DismissCallback callback) {
        mWebHelperListener = callback;
    }

    /**
     * Page calls reach this helper's handlers only after this has been called, and only while the
     * bridge is non-null.
     */
    public void registerHandle() {
        if (null != bridge) {
            bridge.registerHandler(this);
        }
    }
}
