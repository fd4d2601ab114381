/*
 * Drives the live-broadcast SDK under Robolectric until the settings screen opens the banner page.
 * From there it exercises the banner activity's WebView client, its top-bar buttons and each JS
 * bridge handler. Robolectric's WebView runs no script, so each test plays the page's side. send()
 * hands a JSON message to the bridge's Java interface, and lastToPage() parses whatever the bridge
 * wrote back into the last loaded javascript URL. Handlers answer on the main looper, so every
 * step that expects a reply idles it first. setUp builds the whole chain of screens, and tearDown
 * clears the TCP hook and the login flag and stops the live session, so each test starts from the
 * same state.
 */
package com.netease.ccrlsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import app.cc.sdk.live.listener.GameIdCallback;
import app.login.session.LoginManager;
import app.userinfo.UserInfoManager;
import app.web.js.KeyboardLayoutListener;

import com.netease.cc.common.tcp.ActEvent;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.stetho.TcpInject;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.web.activity.BannerActivity;
import com.netease.ccrlsdk.web.js.WebHelper;
import com.netease.ccrlsdk.web.js.WebViewJavascriptBridge;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's banner page and the JS bridge its page calls (Robolectric's WebView runs no JS: the test sends what the page's bridge shim would). */
@RunWith(RobolectricTestRunner.class)
public class BannerWebBridgeTest {
    /**
     * Serves both as the banner URL handed to the settings screen and as the first URL the WebView
     * must load, so the two can be compared directly.
     */
    private static final String PAGE = "data:text/html,<script>WebViewJavascriptBridge.callHandler('getVersion',{},function(r){})</script>";
    private SdkBase framework;
    private ActivityController<LiveSettingActivity> settings;
    private ActivityController<BannerActivity> controller;
    private BannerActivity banner;
    private WebView webView;
    /**
     * The object the bridge registered under JS_INTERFACE; its send method is the only entry point
     * a page has into the handlers.
     */
    private WebViewJavascriptBridge.JsInterface page;

    @Before
    public void openBannerFromSettings() throws Exception {
        // Points the application's native library directory at the JVM's library path, so native
        // libraries the SDK looks up in the app's directory are searched there instead.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // a receiver the SDK registered on an earlier test's Application
        lib.live.base.service.network.NetworkEventHelper.instance = null;
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        // The properties and ntExtendFunc calls below go through the instance that init() just
        // created, so they must follow it.
        framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
        // The role id r1 set here is what getGameRoleInfo later returns to the page.
        framework.setPropStr("USER_GAME_ROLE_INFO", "{\"roleId\":\"r1\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"t-1\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        // Posted main-thread work from startLive runs here, and the init task is awaited before
        // the settings screen is built from its intent.
        idle();
        com.netease.ntunisdk.SdkCcBroadcastLiveTest.awaitInitTask();
        settings = Robolectric.buildActivity(LiveSettingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // the game-id answer carries the banner
        new GameIdCallback(settings.get()).onSuccess(new JSONObject("{\"data\":{\"banner_url\":\"" + PAGE + "\",\"banner_title\":\"\"}}"), 200);
        // Clicking the banner image starts BannerActivity with an intent that carries the banner
        // URL; the activity is built from that very intent.
        settings.get().findViewById(R.id.img_banner).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(BannerActivity.class, intent).setup();
        banner = controller.get();
        webView = BannerActivity.getWebView(banner);
        page = (WebViewJavascriptBridge.JsInterface) shadowOf(webView).getJavascriptInterface(WebViewJavascriptBridge.JS_INTERFACE);
        // Drops the Unity messages produced during setup, so a test sees only the messages its own
        // handler calls send.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // Without these resets, a later test's TCP sends would reach this test's queue and its
        // handlers would see a logged-in user.
        TCPClient.getInstance().tcpInject = null;
        LoginManager.getInstance().loggedIn = false;
        // stopLive is followed by an idle so the stop's posted work runs before the next test's
        // setup.
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's bridge would send; returns the message the bridge loads back into the page. */
    private JSONObject send(String handler, String data) throws Exception {
        // The data field is a JSON string, not an object. The callbackId is "cb_" plus the handler
        // name, so a reply's responseId tells which request it answers.
        page.send(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_" + handler).toString());
        idle();
        return lastToPage();
    }

    private JSONObject lastToPage() throws Exception {
        // The bridge answers by loading a javascript URL that calls _handleMessageFromJava with
        // the message. The JSON is cut out after the prefix, minus the last two characters that
        // close the call.
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "_handleMessageFromJava(";
        int at = url.indexOf(prefix);
        // Returns null when the last URL is not such a call, for example the page itself or the
        // injected shim.
        return at < 0 ? null : new JSONObject(url.substring(at + prefix.length(), url.length() - 2));
    }

    private static JSONObject data(JSONObject message) throws Exception {
        // Replies carry their payload in responseData and pushed calls carry it in data. Both hold
        // a JSON string, so it is parsed a second time.
        return new JSONObject(message.optString(message.has("responseData") ? "responseData" : "data"));
    }

    @Test
    public void bannerPageLoadsTakesItsTitleAndClosesByBackExitOrPage() throws Exception {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        String ua = webView.getSettings().getUserAgentString();
        // The WebView's own agent must stay as the prefix with the client tokens appended; the
        // build number in it equals the version getVersion reports.
        assertTrue(ua, ua.matches(".* cc_android_client Platform/Android SN/\\S* APP_VERSION/1\\.0\\.9\\.2\\(440597\\) USER_UID/\\S* app/cc_record OKHTTP/okhttp/3\\.14\\.9"));
        // loaded: no title was given, so the page's is taken, and the bridge shim is injected
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Called by hand because Robolectric loads nothing and never fires the client's callbacks
        // itself.
        client.onPageFinished(webView, PAGE);
        assertEquals(PAGE, ((android.widget.TextView) banner.findViewById(R.id.ccrlsdk_text_toptitle)).getText().toString());
        idle();
        // The shim is loaded only after an idle, so it becomes the last loaded URL.
        assertEquals("javascript:" + WebViewJavascriptBridge.JS_SHIM, shadowOf(webView).getLastLoadedUrl());

        // A load error is surfaced as a toast showing the error description.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        idle();
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        // A custom-scheme URL is consumed and started as an activity with that URI, while an https
        // URL is left for the WebView to load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mqqopensdkapi://bizAgent/qm/qr?url=x"));
        assertEquals("mqqopensdkapi", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://page.example/next"));

        // With history available, back steps the WebView back instead of finishing, and a click on
        // the bar itself does nothing. Only the other button closes the page.
        shadowOf(webView).setCanGoBack(true);
        banner.findViewById(R.id.ccrlsdk_btn_topback).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(banner.isFinishing());
        banner.findViewById(R.id.ccrlsdk_layout_top_bar).performClick();
        assertFalse(banner.isFinishing());
        banner.findViewById(R.id.ccrlsdk_btn_topother).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void bridgeDispatchesRepliesCallsJsAndStopsWhenDestroyed() throws Exception {
        JSONObject reply = send("getVersion", "{}");
        assertEquals("cb_getVersion", reply.getString("responseId"));
        // The payload is a JSON string inside responseData, wrapped in code, message and data.
        assertEquals("{\"code\":1,\"message\":\"ok\",\"data\":{\"version\":440597}}", reply.getString("responseData"));
        // no callback id: no reply; unknown handler: nothing
        page.send("{\"handlerName\":\"getVersion\",\"data\":\"{}\"}");
        page.send("{\"handlerName\":\"noSuchHandler\",\"data\":\"{}\"}");
        idle();
        assertEquals(reply.toString(), lastToPage().toString());

        // A call started from Java carries no callbackId, so the page receives only handlerName
        // and data.
        banner.webHelper.bridge.callHandler("onCallBack", "{\"method\":\"x\"}");
        idle();
        assertEquals("{\"handlerName\":\"onCallBack\",\"data\":\"{\\\"method\\\":\\\"x\\\"}\"}", lastToPage().toString());

        WebHelper helper = banner.webHelper;
        // Destruction must flag the bridge, destroy the WebView and unregister the helper from
        // EventBus, so that no later event reaches a dead page.
        controller.pause().stop().destroy();
        assertTrue(helper.bridge.isDestroy && shadowOf(webView).wasDestroyCalled());
        assertFalse(EventBus.getDefault().isRegistered(helper));
    }

    @Test
    public void infoHandlersAnswerFromLoginDeviceAndHost() throws Exception {
        // Logged out, all three info handlers answer code 0.
        assertEquals(0, data(send("getUserInfo", "{}")).getInt("code"));
        assertEquals(0, data(send("getUserStatus", "{}")).getInt("code"));
        assertEquals(0, data(send("getGameRoleInfo", "{}")).getInt("code"));

        // The login and user-info managers are filled in directly, so the handlers read these
        // values back unchanged.
        LoginManager.getInstance().loggedIn = true;
        UserInfoManager.getInstance().uid = "1001";
        UserInfoManager.getInstance().userJson = new JSONObject("{\"uid\":1001}");
        assertEquals(1001, data(send("getUserInfo", "{}")).getJSONObject("data").getInt("uid"));
        assertEquals("1001", data(send("getUserStatus", "{}")).getJSONObject("data").getString("uid"));
        assertEquals("r1", data(send("getGameRoleInfo", "{}")).getJSONObject("data").getString("roleId"));
        // getGameRoleInfo also asks Unity for the role, which shows up as the newest Unity
        // message.
        assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains("\"methodId\":\"getUserGameRoleInfo\""));
        assertTrue(data(send("getDeviceInfo", "{}")).getJSONObject("data").getString("os").startsWith("Android "));

        // The string "4" set here is read back as the integer gametype 4.
        LiveInfoManager.getInstance().liveUrl = "4";
        assertEquals(4, data(send("getVideoGameType", "{}")).getJSONObject("data").getInt("gametype"));
    }

    @Test
    public void serviceHandlersSendTcpAndForwardMatchingEvents() throws Exception {
        // poll() below waits up to five seconds, so a send made on another thread is still seen.
        LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();
        TCPClient.getInstance().tcpInject = new TcpInject() {
            @Override
            public void send(MessageHeader header) {
                sent.add(header.mSid + "/" + header.mCid + " " + header.mData);
            }

            @Override
            public void receive(MessageHeader header) {
            }

            @Override
            public void setServer(String ip, int port) {
            }
        };
        send("sendMsg", "{\"sid\":40962,\"cid\":3,\"params\":{\"room\":7}}");
        // 40962 does not fit a signed short, so the header holds it wrapped: 40962 − 65536 =
        // −24574. The expected string uses the same cast.
        assertEquals(((short) 40962) + "/3 {\"room\":7}", sent.poll(5, TimeUnit.SECONDS));

        // Once sid 512 is registered, an ActEvent with that sid is pushed to the page as
        // onRecvServiceData, even with cid 9 against the registered cid 0.
        assertEquals(1, data(send("registerService", "{\"sid\":512,\"cid\":0}")).getInt("code"));
        JsonData body = JsonData.obtain();
        body.mJsonData.put("msg", "hi");
        EventBus.getDefault().post(new ActEvent((short) 512, (short) 9, body));
        idle();
        JSONObject pushed = lastToPage();
        assertEquals("onRecvServiceData", pushed.getString("handlerName"));
        assertEquals("hi", data(pushed).getJSONObject("data").getString("msg"));

        assertEquals(1, data(send("unregisterService", "{\"sid\":512}")).getInt("code"));
        // After unregistering, the same event loads nothing, so the unregister reply stays the
        // last message.
        EventBus.getDefault().post(new ActEvent((short) 512, (short) 9, body));
        idle();
        assertEquals("cb_unregisterService", lastToPage().getString("responseId"));

        send("registerService", "{\"sid\":513,\"cid\":1}");
        assertEquals(1, data(send("unregisterAllService", "{}")).getInt("code"));
        // unregisterAllService must empty the helper's webEvent collection, dropping sid 513 as
        // well.
        assertTrue(banner.webHelper.webEvent.isEmpty());
    }

    @Test
    public void pageControlHandlersActOnTheActivityAndOtherApps() throws Exception {
        // These two handlers send no checked reply; they must only run without throwing.
        send("setSize", "{\"size\":{\"width\":300,\"height\":200}}");
        send("webSizeChanged", "{\"isHalfSize\":true}");
        // This reply nests its code under result, not at the top level.
        assertEquals(1, data(send("hideCloseButton", "{\"hide\":1}")).getJSONObject("result").getInt("code"));

        send("openSystemBrowser", "{\"url\":\"https://page.example/a\"}");
        assertEquals(Uri.parse("https://page.example/a"), shadowOf(banner).getNextStartedActivity().getData());

        JSONObject notInstalled = data(send("checkAppInstalled", "{\"appUrl\":\"otherapp://open\"}"));
        assertEquals(0, notInstalled.getJSONObject("data").getInt("installed_app"));
        assertEquals(0, data(send("forceOpenApp", "{\"appUrl\":\"otherapp://open\"}")).getJSONObject("result").getInt("code"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("otherapp://open"));
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "other.app";
        other.activityInfo.name = "other.app.Main";
        // Registering a resolver for the same VIEW intent makes both handlers answer 1, and
        // forceOpenApp then starts that URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, other);
        assertEquals(1, data(send("checkAppInstalled", "{\"appUrl\":\"otherapp://open\"}")).getJSONObject("data").getInt("installed_app"));
        assertEquals(1, data(send("forceOpenApp", "{\"appUrl\":\"otherapp://open\"}")).getJSONObject("result").getInt("code"));
        assertEquals("otherapp://open", shadowOf(banner).getNextStartedActivity().getDataString());

        // The settings screen opens only after liveUrl is set to "4".
        LiveInfoManager.getInstance().liveUrl = "4";
        send("openPlayLiveSettingView", "{}");
        assertEquals(LiveSettingActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());

        // closeGameView replies with code 1 before the activity finishes.
        assertEquals(1, data(send("closeGameView", "{}")).getInt("code"));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void alertAndKeyboardAnswerThroughOnCallBack() throws Exception {
        // The alert's answer is not a reply to this call. Pressing the positive button pushes an
        // onCallBack whose result value is 1.
        send("alert", "{\"text\":\"sure?\",\"btn1\":\"yes\",\"btn2\":\"no\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        idle();
        assertEquals(1, data(lastToPage()).getJSONObject("result").getInt("value"));

        // Type 0 answers at once with code 1 and opens no input field.
        assertEquals(1, data(send("showKeyboard", "{\"show\":true,\"type\":0}")).getInt("code"));

        send("showKeyboard", "{\"show\":true,\"type\":1,\"id\":\"in1\",\"content\":\"ab\",\"hint\":\"say\"}");
        // Type 1 opens the input dialog fragment, pre-filled from id, content and hint.
        Fragment input = banner.getSupportFragmentManager().findFragmentByTag("JsInputDialogFragment");
        ((EditText) input.getView().findViewById(R.id.et_js_input)).setText("hello");
        input.getView().findViewById(R.id.text_confirm).performClick();
        // The confirmed text arrives asynchronously, so this loop polls up to 250 × 20 ms = 5 s,
        // idling each time, until the newest pushed call names showKeyboard.
        for (int i = 0; i < 250 && !"showKeyboard".equals(lastMethod()); i++) {
            Thread.sleep(20);
            idle();
        }
        JSONObject typed = data(lastToPage());
        assertEquals(1, typed.getInt("code"));
        assertEquals("hello", typed.getJSONObject("result").getString("content"));

        // keyboard height: the visible frame shrank by more than a third of the initial height
        banner.webHelper.decorViewInitHeight = 10000;
        banner.webHelper.webviewRealHeight = 5000;
        // With an initial height of 10000 and a visible height of 5000, the shrink is 5000, which
        // is more than 10000 / 3 ≈ 3333, so kbvisibility is 1.
        new KeyboardLayoutListener(banner.webHelper).onGlobalLayout();
        idle();
        JSONObject height = data(lastToPage()).getJSONObject("result");
        assertEquals(1, height.getInt("kbvisibility"));
    }

    @Test
    public void topBarBackAndOtherCloseTheSdkScreen() {
        // The settings screen is rebuilt from its own intent after back finishes it, so the other
        // button can be checked on a live instance.
        settings.get().findViewById(R.id.ccrlsdk_btn_topback).performClick();
        assertTrue(settings.get().isFinishing());
        LiveSettingActivity again = Robolectric.buildActivity(LiveSettingActivity.class, settings.get().getIntent()).setup().get();
        again.findViewById(R.id.ccrlsdk_btn_topother).performClick();
        assertTrue(again.isFinishing());
    }

    private String lastMethod() throws Exception {
        JSONObject last = lastToPage();
        // Replies carry responseData instead of data, so only calls pushed to the page yield a
        // method; anything else gives null.
        return last == null || !last.has("data") ? null : data(last).optString("method");
    }
}
