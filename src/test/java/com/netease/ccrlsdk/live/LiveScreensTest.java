package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.live.event.TitleChangedEvent;
import app.manager.AppActivityManager;
import app.sdk.live.room.event.AuthStateEvent;
import app.tortemex.state.ToggleFlag;
import app.userinfo.UserInfoManager;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.cc.permission.PermissionActivity;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.web.activity.BannerActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.live.core.gift.GiftCache;
import server.http.LiveHttpServer;
import server.http.LiveScreenEndpoints;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The live screens from Unity's startLive: settings, the start-live gates, the room binding, the end and person screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {
    private LiveHttpServer server;
    private LiveScreenEndpoints endpoints;
    private SdkBase framework;
    private ActivityController<LiveSettingActivity> controller;
    private LiveSettingActivity settings;
    /**
     * Filled by the two subscriber methods in the order the events arrive.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void openSettingsFromUnity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        server = new LiveHttpServer().start();
        endpoints = LiveScreenEndpoints.of(server);
        AppConfig.setDebugHttpHost(app, server.baseUrl());
        // a receiver the SDK registered on an earlier test's Application
        lib.live.base.service.network.NetworkEventHelper.instance = null;
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
        // gameType "4" and gameName "l10" come back later as the banner's gameid, the manager's
        // liveUrl and liveId, and the end screen's extra.
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"4\",\"gameName\":\"l10\",\"ticket\":\"t-1\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        idle();
        // Waits for the SDK's background init task, so the settings screen is built after it.
        com.netease.ntunisdk.SdkCcBroadcastLiveTest.awaitInitTask();
        // the user as the SDK's login stores it
        UserConfig.setLoginState(true);
        UserConfig.setUserUID("1001");
        UserInfoManager.getInstance().uid = "1001";
        UserInfoManager.getInstance().userInfo = null;
        // A follower count of 12 becomes the manager's initialFansNum when the start passes, and
        // the person screen shows it.
        UserInfoManager.getInstance().followerNum = 12;
        // the SDK's init task registers its screen tracker from a background thread, on the JVM's first Application only
        ((android.app.Application) app).registerActivityLifecycleCallbacks(AppActivityManager.instance);
        // The settings activity is built from the intent that startLive started.
        controller = Robolectric.buildActivity(LiveSettingActivity.class, shadowOf((android.app.Application) app).getNextStartedActivity()).setup();
        settings = controller.get();
        // Registration comes after setup, so events holds only posts made during the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // stopLive is sent after unregistering, so the SDK's shutdown adds nothing to events.
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
        idle();
        server.stop();
    }

    @Subscribe
    public void onEvent(TitleChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ToggleFlag event) {
        events.add(event);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times at 20 ms each, about 5 s, and drains the main looper after every
     * sleep.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The user's profile broadcast, as UserInfoManager receives it. */
    private static void receiveProfile() throws Exception {
        JsonData profile = JsonData.obtain();
        // Result 0, uid 1001 matching the stored login, nickname "anchor" and cuteid 777; the
        // person screen's address ends in this 777.
        profile.mJsonData.put("result", 0).put("uid", "1001").put("nickname", "anchor").put("cuteid", 777).put("purl", "");
        UserInfoManager.getInstance().receiveUserInfo(profile);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsWaitsForTheUserShowsTheBannerAndOpensBannerAndPerson() throws Exception {
        // The settings screen keeps its progress dialog up until the profile arrives.
        assertTrue(settings.progressDialog.isShowing());
        receiveProfile();
        assertFalse(settings.progressDialog.isShowing());
        assertEquals("anchor", text(settings, R.id.tv_anchor_name));

        await(() -> settings.bannerUrl != null);
        assertEquals("4", server.received("/live/game").get(0).param("gameid"));
        assertEquals(server.baseUrl() + "/files/banner-4.html", settings.bannerUrl);
        assertEquals("4 live week", settings.bannerTitle);
        settings.findViewById(R.id.img_banner).performClick();
        Intent banner = shadowOf(settings).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());

        settings.findViewById(R.id.img_anchor_avator).performClick();
        Intent person = shadowOf(settings).getNextStartedActivity();
        assertEquals(LivePersonActivity.class.getName(), person.getComponent().getClassName());
        // Tapping the avatar opens the person screen with close_type 2.
        assertEquals(2, person.getIntExtra("close_type", 0));
    }

    @Test
    public void startLivePassesTheGatesAndBindsTheRoomService() throws Exception {
        // Real-name status 2 and a granted microphone leave only capture consent between the
        // button and the room.
        RealNameConfig.setAuthStatus(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        receiveProfile();
        settings.findViewById(R.id.btn_original_video_quality).performClick();
        settings.findViewById(R.id.btn_start_live).performClick();
        // The original-quality button sets the default quality to BLUERAY, which the manager later
        // reports as quality code 6.
        assertEquals(LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY, AppConfig.getDefaultLiveQuality());
        // The button stays disabled while a start is under way.
        assertFalse(settings.startLiveButton.isEnabled());

        // the screen-capture consent
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();

        // A consent result of RESULT_OK ends with the room service bound through the service's
        // static connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(CCRecordLiveService.serviceConnection));
        LiveInfoManager info = LiveInfoManager.getInstance();
        assertEquals("4", info.liveUrl);
        assertEquals("l10", info.liveId);
        assertEquals(6, info.getCurrentQualityCode());
        // initialFansNum is taken from the follower count stored in setup.
        assertEquals(12, info.initialFansNum);

        // the room's gift config
        await(() -> GiftCache.gifts.containsKey("1002"));
        // The message carries saleid 1002 and gift_name "x". The name "rocket" and the price 6
        // must come from the cached room config, not from the message.
        GiftMessageModel gift = GiftMessageModel.create(new JSONObject("{\"fromnick\":\"fan\",\"num\":3,\"saleid\":1002,\"gift_name\":\"x\"}"));
        assertEquals("rocket", gift.giftName);
        assertEquals(6.0f, gift.giftPrice, 0.001f);
    }

    @Test
    public void gatesStopAtRealNameMicrophoneAndCaptureConsent() throws Exception {
        receiveProfile();
        // not real-named: the auth screen opens and the button waits for it
        RealNameConfig.setAuthStatus(0);
        settings.findViewById(R.id.btn_start_live).performClick();
        Intent authIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ZhimaAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        assertFalse(settings.startLiveButton.isEnabled());
        // the auth screen is left unfinished: start is offered again
        Robolectric.buildActivity(ZhimaAuthActivity.class, authIntent).setup().pause().stop().destroy();
        idle();
        assertTrue(settings.startLiveButton.isEnabled());
        // The toast shows the message carried by the auth state event.
        EventBus.getDefault().post(new AuthStateEvent(3, "auth closed"));
        idle();
        assertEquals("auth closed", ShadowToast.getTextOfLatestToast());

        // the auth passes: the next resume starts again, and stops at the microphone permission
        settings.findViewById(R.id.btn_start_live).performClick();
        ZhimaAuthActivity auth = Robolectric.buildActivity(ZhimaAuthActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RealNameConfig.setAuthStatus(2);
        // Auth success finishes the auth screen. The start picks up again only on the settings
        // screen's next resume, and there it stops at the permission screen because the microphone
        // is not granted yet.
        auth.onAuthSuccess();
        idle();
        assertTrue(auth.isFinishing());
        controller.pause().resume();
        Intent permission = shadowOf(settings).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(Manifest.permission.RECORD_AUDIO, permission.getStringArrayExtra("request_permissions")[0]);
        // While the permission screen is up, the start button is enabled again.
        assertTrue(settings.startLiveButton.isEnabled());

        // capture declined: no room
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        settings.findViewById(R.id.btn_start_live).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        // A declined consent comes back as RESULT_CANCELED with no data, re-enables the button and
        // binds no service.
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(settings.startLiveButton.isEnabled());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void microphoneGrantedOnThePermissionScreenResumesTheStartAtCaptureConsent() throws Exception {
        RealNameConfig.setAuthStatus(2);
        receiveProfile();
        settings.findViewById(R.id.btn_start_live).performClick();
        ActivityController<PermissionActivity> permission = Robolectric.buildActivity(PermissionActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(settings.startLiveButton.isEnabled());

        // the user allows the microphone: the page reports it and the start goes on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is delivered with request code 4. The page finishes, and the start goes on
        // from the settings screen.
        permission.get().onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(permission.get().isFinishing());
        // The button is disabled again and the capture consent is requested with request code 1,
        // as in a start that needed no permission screen.
        assertFalse(settings.startLiveButton.isEnabled());
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
    }

    @Test
    public void endScreenShowsDurationFansAndReportedTicketsThenReturnsToSettings() throws Exception {
        LiveInfoManager info = LiveInfoManager.getInstance();
        info.durations.clear();
        // Two segments of 65,000 and 60,000 ms make 125,000 ms, which the end screen reports as
        // live_time 125 s.
        info.durations.add(65_000L);
        info.durations.add(60_000L);
        info.liveUrl = "4";
        info.liveId = "l10";
        info.initialFansNum = 12;
        // the fans answer during the live, as the login's fans fetch receives it
        JsonData fans = JsonData.obtain();
        fans.mJsonData.put("uid", "1001").put("follower_num", 15);
        // A follower count of 15 against initialFansNum 12 gives the end screen's fans gained: 15
        // − 12 = 3.
        UserInfoManager.getInstance().responseHandler.onResponse("fetchUserFans", (short) -24574, (short) 3, fans);
        endpoints.ticketsPerMinute = 5;

        ActivityController<LiveEndActivity> end = Robolectric.buildActivity(LiveEndActivity.class).setup();
        LiveEndActivity screen = end.get();
        assertEquals("3", text(screen, R.id.tv_fans_num));
        await(() -> "10".equals(text(screen, R.id.tv_receive_cticket)));
        LiveHttpServer.Request report = server.received("/live/time").get(0);
        assertEquals("125", report.param("live_time"));
        assertEquals("1001", report.param("uid"));
        assertEquals(125, (int) endpoints.liveSeconds.get("1001"));

        for (LiveInfoManager.DurationListener listener : info.listeners) {
            // 3725 s is 1 h, 2 min and 5 s, shown as "01:02:05".
            listener.onDurationChanged(3725);
        }
        assertEquals("01:02:05", text(screen, R.id.tv_live_duration));

        screen.findViewById(R.id.btn_back_main).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveSettingActivity.class.getName(), back.getComponent().getClassName());
        // The back button reopens settings with the same game type "4" in its extra, and the end
        // screen finishes.
        assertEquals("4", back.getStringExtra(LiveSettingActivity.gameTypeExtra));
        assertTrue(screen.isFinishing());
        end.pause().stop().destroy();
        // Destroying the end screen removes it from the manager's duration listeners.
        assertFalse(info.listeners.contains(screen));
    }

    @Test
    public void personScreenShowsTheAnchorCopiesTheUrlSavesACheckedTitleAndClosesEverything() throws Exception {
        receiveProfile();
        settings.findViewById(R.id.tv_anchor_name).performClick();
        LivePersonActivity person = Robolectric.buildActivity(LivePersonActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("anchor", text(person, R.id.tv_anchor_name));
        // The fan count shown is the follower count stored in setup.
        assertEquals("12", text(person, R.id.tv_fans_num));
        // the path prefix before the cc id is a blanked string of the code
        assertEquals("https://www.example777/", text(person, R.id.tv_live_address));
        person.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.example777/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        EditText title = person.findViewById(R.id.ev_live_title);
        String before = LiveInfoManager.getInstance().getLiveTitle();
        title.setText("no cheat here");
        person.findViewById(R.id.tv_save).performClick();
        await(() -> "sensitive word: cheat".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(before, LiveInfoManager.getInstance().getLiveTitle());
        title.setText("my live");
        person.findViewById(R.id.tv_save).performClick();
        await(() -> !events.isEmpty());
        assertTrue(events.get(0) instanceof TitleChangedEvent);
        assertEquals("my live", LiveInfoManager.getInstance().getLiveTitle());
        // Index 1 is the accepted title, because the refused one was the first /word_query
        // request.
        assertEquals("my live", server.received("/word_query").get(1).param("word"));

        // close type 2 closes every screen and stops the SDK
        person.findViewById(R.id.ccrlsdk_btn_topother).performClick();
        assertTrue(person.isFinishing() && settings.isFinishing());
        // After closing, the SDK reports that it is no longer initialised.
        assertFalse(com.netease.ccrlsdk.CCRecordLiveSDKMgr.hasInitSDK());
    }

    @Test
    public void personScreenFromTheFloatWindowHidesAndShowsTheWindow() {
        // Opened from the float window, the person screen posts a disabled ToggleFlag and hides
        // its title bar. Closing it posts an enabled one.
        LivePersonActivity.launch("from_float_window", 1);
        LivePersonActivity person = Robolectric.buildActivity(LivePersonActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertFalse(((ToggleFlag) events.get(0)).enabled);
        assertEquals(android.view.View.GONE, person.titleBar.getVisibility());
        person.onCloseAct();
        assertTrue(((ToggleFlag) events.get(1)).enabled);
        // Unlike close type 2, only the person screen finishes; settings and the SDK stay up.
        assertTrue(person.isFinishing() && !settings.isFinishing());
        assertTrue(com.netease.ccrlsdk.CCRecordLiveSDKMgr.hasInitSDK());
    }

    @Test
    public void realNameGateOpensTheAuthScreenAtTheStepTheStateAsks() {
        // {auth status, too many face checks, bound phone, agreement signed, agreement upgraded} -> {step, result}
        Object[][] states = {
                {1, false, "", false, false, 3, 2},
                {0, true, "", false, false, 3, 3},
                {0, false, "", true, false, 0, -1},
                {0, false, "13800000000", false, false, 1, -1},
                {0, false, "13800000000", true, true, 1, -1},
                {0, false, "13800000000", true, false, 2, -1},
        };
        // Each row sets the state, clicks start and builds the auth screen that opens. It checks
        // the step and result code that the screen's step manager starts at, then destroys the
        // screen so the next row starts fresh.
        for (Object[] state : states) {
            RealNameConfig.setAuthStatus((Integer) state[0]);
            RealNameConfig.setFaceDetectTooMuch((Boolean) state[1]);
            UserConfig.setBindPhone((String) state[2]);
            AppConfig.setSignedForSignAgreement((Boolean) state[3]);
            AppConfig.setUpgradeForSignAgreement((Boolean) state[4]);
            settings.findViewById(R.id.btn_start_live).performClick();
            ActivityController<ZhimaAuthActivity> auth = Robolectric.buildActivity(ZhimaAuthActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
            assertEquals(state[5], auth.get().stepManager.step);
            assertEquals(state[6], auth.get().stepManager.resultCode);
            auth.pause().stop().destroy();
        }
        // The face-check flag is set back to false, so it does not stay on once the loop ends.
        RealNameConfig.setFaceDetectTooMuch(false);
    }

    @Test
    public void giftConfigFetchedWhileTheCacheIsEmptyFallsBackToTheSavedConfig() throws Exception {
        GiftCache.clear();
        EventBus.getDefault().post(new sdk.record.app.event.ConfigUpdateEvent("game_gift_config"));
        // The first fetch after clearing fills the cache with entries 1001 and 4_2.
        await(() -> GiftCache.gifts.containsKey("1001") && GiftCache.gifts.containsKey("4_2"));
        // The cache is full at this point, so this post must not fetch again. The final count of
        // two requests is the first fetch plus the failing one.
        EventBus.getDefault().post(new sdk.record.app.event.ConfigUpdateEvent("game_gift_config"));
        idle();

        // the server fails: the config saved from the last fetch fills the cache
        GiftCache.clear();
        // The gift config endpoint now answers 500, so the next fetch fails.
        server.register("/live/gift_config", (request, s) -> LiveHttpServer.Reply.code(500, "error", null));
        EventBus.getDefault().post(new sdk.record.app.event.ConfigUpdateEvent("game_gift_config"));
        // The cache is filled from the config saved by the last successful fetch, which includes
        // 1002.
        await(() -> GiftCache.gifts.containsKey("1002"));
        assertEquals(2, server.received("/live/gift_config").size());
    }
}
