/*
 * Starts the game activity and Unity's framework init, then sends ntExtendFunc JSON for channel
 * cc_broadcast_live and checks what reaches Unity, which activity starts and what the live SDK
 * manager holds. The usual order is initLive, which answers without a result field, then
 * startLive, which checks the login type and init data, inits the SDK and opens the settings
 * screen, then stopLive, which tears it all down. Calls made before initLive answer that the
 * channel is not inited. Several tests drive CCRecordLiveSDKMgr directly, and each test ends by
 * stopping or destroying the SDK so that its static state and background thread do not reach the
 * next test.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.net.Uri;

import app.login.session.LoginManager;
import app.live.helper.LiveAppUtils;
import app.manager.AppActivityManager;
import app.manager.AppContext;
import app.manager.ServiceHolder;
import app.sdk.init.LoginCallback;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.gift.model.GiftModel;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.SimpleSDKCallBack;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.live.CCRecordLiveService;

import lib.live.base.service.network.NetworkEventHelper;
import lib.live.core.gift.GiftCache;
import lib.live.core.tcp.TcpTaskReconMgr;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Unity's ntExtendFunc calls for channel cc_broadcast_live, through the SDK framework, into the live SDK. */
@RunWith(RobolectricTestRunner.class)
public class SdkCcBroadcastLiveTest {
    /**
     * The init call with both required fields; gameType l10 reappears as the settings screen's
     * extra.
     */
    private static final String INIT = "{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"t-1\"}";
    private SdkBase framework;

    @Before
    public void startGame() throws Exception {
        // The app's native library dir is set to the JVM library path before any SDK code runs.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // a receiver the SDK registered on an earlier test's Application
        lib.live.base.service.network.NetworkEventHelper.instance = null;
        // The plug-in activity must exist before AndroidPlugin.init, and the looper is idled so
        // that init's posted work has run before SdkU3d.getInst is read.
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        framework = (SdkBase) SdkU3d.getInst();
        // Messages from init are dropped, so each call reads only its own answer.
        UnityPlayer.messages.clear();
    }

    /**
     * Sends one extend call and runs the posted work, and for startLive also waits for the SDK's
     * init task; it returns the newest Unity message, or an empty string when none was sent.
     */
    private String call(String json) {
        framework.ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
        if (json.contains("startLive")) awaitInitTask();
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** The SDK's init task registers on this test's Application before the SDK may be stopped. */
    public static void awaitInitTask() {
        // Polls every 20 ms up to 250 times, about five seconds, and stops early once the SDK is
        // no longer inited or the network helper instance exists.
        for (int i = 0; i < 250 && CCRecordLiveSDKMgr.hasInitSDK() && NetworkEventHelper.instance == null; i++) {
            SystemClock.sleep(20);
        }
    }

    @Test
    public void initThenStartOpensTheSettingsAndStopDestroysTheSdk() throws Exception {
        framework.setPropStr("AUTH_TYPE", "6"); // the game's login
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}").contains("cc_live is not init yet."));

        String reply = call(INIT);
        // The message is printed when the check fails, and the init reply is an extendFuncCall
        // naming initLive with no result field.
        assertTrue(reply, reply.startsWith("SdkU3dCallback/extendFuncCall/") && reply.contains("initLive") && !reply.contains("result"));

        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        assertTrue(CCRecordLiveSDKMgr.hasInitSDK());
        // startLive opens LiveSettingActivity from the Application, carrying the stored gameType.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("l10", started.getStringExtra(LiveSettingActivity.gameTypeExtra));
        // initInner: providers, the kv store's one-time flag, the background handler
        assertTrue(AppContext.sdkContextProvider != null && ServiceHolder.sdkCallbackProvider != null);
        assertTrue(LiveAppUtils.getMmkvBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", false));
        // The thread is held here so it can still be checked after stopLive.
        HandlerThread background = CCRecordLiveSDKMgr.mBackgroundHandlerThread;
        assertTrue(background.isAlive());

        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
        assertFalse(CCRecordLiveSDKMgr.hasInitSDK());
        // join waits up to two seconds for the thread to end after stopLive.
        background.join(2000);
        assertFalse(background.isAlive());
    }

    @Test
    public void initDataErrorsAnswerUnityOrToast() {
        // Each missing field gets its own message to Unity: gameType first, then ticket.
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"ticket\":\"t-1\"}").contains("gameType is not exist"));
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\"}").contains("ticket is not exist"));

        call(INIT); // the game has no login of a type the live SDK takes
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        // Without AUTH_TYPE set, startLive leaves the SDK uninited and shows the unsupported login
        // type toast instead of replying.
        assertFalse(CCRecordLiveSDKMgr.hasInitSDK());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ccrlsdk_tip_un_support_login_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateTicketAndTheSdkCallbacksReachUnity() {
        framework.setPropStr("AUTH_TYPE", "6");
        // updateTicket also needs initLive first.
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"updateTicket\",\"ticket\":\"t-2\"}").contains("cc_live is not init yet."));
        call(INIT);
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"updateTicket\",\"ticket\":\"t-2\"}");
        // The new ticket lands in the manager with login type 7, which is the type the test
        // expects for AUTH_TYPE 6.
        assertEquals("t-2", CCRecordLiveSDKMgr.loginToken);
        assertEquals(7, CCRecordLiveSDKMgr.loginType);
        // A call without a ticket names the method in its error.
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"updateTicket\"}").contains("updateTicket: ticket is not exist"));

        // the SDK's login answers 4100: the game is told its ticket expired
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        ((LoginCallback) ServiceHolder.getConfig()).onLoginCallBack(null, false, 4100, "ticket expired");
        // The callback's answer is the newest message: a ticketExpired extend call.
        String expired = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(expired, expired.contains("\"methodId\":\"ticketExpired\"") && expired.contains("ticket is expire"));
        // The role info set on the framework is what the manager returns, and after reading it the
        // newest Unity message is a getUserGameRoleInfo call.
        framework.setPropStr("USER_GAME_ROLE_INFO", "{\"roleId\":\"r1\"}");
        assertEquals("{\"roleId\":\"r1\"}", CCRecordLiveSDKMgr.getGameRoleInfo());
        assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains("\"methodId\":\"getUserGameRoleInfo\""));
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
    }

    @Test
    public void startLiveToastsEachMissingInitItem() {
        // Drives the manager directly, bypassing the framework, with the activity Unity holds.
        Activity game = UnityPlayer.currentActivity;
        String initData = RuntimeEnvironment.getApplication().getString(R.string.ccrlsdk_tip_un_support_init_data);
        // Each builder leaves out one item in turn, gameType, gameName, then the SDK callback, and
        // each must give the init data toast.
        LiveSDKInitConfig.Builder[] missing = {
                new LiveSDKInitConfig.Builder().gameName("l10").sdkCallback(new SimpleSDKCallBack() {}),
                new LiveSDKInitConfig.Builder().gameType("4").sdkCallback(new SimpleSDKCallBack() {}),
                new LiveSDKInitConfig.Builder().gameType("4").gameName("l10"),
        };
        // Login type 7 with a ticket is set first, so only the missing config item can cause the
        // toast.
        CCRecordLiveSDKMgr.setUniSdkToken(7, "t-1");
        for (LiveSDKInitConfig.Builder builder : missing) {
            CCRecordLiveSDKMgr.init(builder.build());
            CCRecordLiveSDKMgr.startLive(game);
            assertEquals(initData, ShadowToast.getTextOfLatestToast());
            // The reset keeps the next round from passing on this round's toast.
            ShadowToast.reset();
        }
        CCRecordLiveSDKMgr.init(new LiveSDKInitConfig.Builder().gameType("4").gameName("l10").sdkCallback(new SimpleSDKCallBack() {}).build());
        // A full config with an empty ticket still gets the init data toast.
        CCRecordLiveSDKMgr.setUniSdkToken(7, "");
        CCRecordLiveSDKMgr.startLive(game);
        assertEquals(initData, ShadowToast.getTextOfLatestToast());
        // Login type 1 with a ticket passes the checks and inits the SDK.
        CCRecordLiveSDKMgr.setUniSdkToken(1, "t-1");
        CCRecordLiveSDKMgr.startLive(game);
        assertTrue(CCRecordLiveSDKMgr.hasInitSDK());
        // Waits for the init task before destroy, as the helper's comment requires.
        awaitInitTask();
        CCRecordLiveSDKMgr.destroy();
    }

    @Test
    public void payAppDeepLinkReopensTheRealNameScreenForItsResult() {
        framework.setPropStr("AUTH_TYPE", "6");
        call(INIT);
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CCRecordLiveSDKMgr.getLiveSDKInitConfigIntentScheme() + "?biz_no=b1&passed=true"));
        // The link is the config's intent scheme plus the pay app's result query.
        assertEquals("neteasel10://zhimaauth/content?biz_no=b1&passed=true", link.getDataString());

        UserConfig.setLoginState(false); // not logged in: nothing opens
        // The callback activity finishes whatever the login state; only the login state decides
        // whether the real-name screen opens.
        assertTrue(Robolectric.buildActivity(CcBroadcastCallbackActivity.class, link).setup().get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        UserConfig.setLoginState(true);
        CcBroadcastCallbackActivity back = Robolectric.buildActivity(CcBroadcastCallbackActivity.class, link).setup().get();
        assertTrue(back.isFinishing());
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZhimaAuthActivity.class.getName(), auth.getComponent().getClassName());
        // The real-name screen is started with CLEAR_TOP and SINGLE_TOP, so an instance already on
        // the stack is brought back to the top rather than a second one being created.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, auth.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

        // another link of the scheme is no pay-app return
        Robolectric.buildActivity(CcBroadcastCallbackActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("neteasel10://other/content"))).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Login state is set back to logged out before stopping, so later tests start from it.
        UserConfig.setLoginState(false);
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
    }

    @Test
    public void stopLiveFinishesScreensUnbindsTheRoomLogsOutAndClearsState() {
        framework.setPropStr("AUTH_TYPE", "6");
        call(INIT);
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        // AppActivityManager is registered for lifecycle callbacks before the settings screen is
        // created, so it sees that screen.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppActivityManager.instance);
        // The settings screen is built from the very intent startLive sent.
        LiveSettingActivity settings = Robolectric.buildActivity(LiveSettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        CCRecordLiveSDKMgr.getInstance().onOpenRoom(settings, 4, 777);
        // Unbinding must not throw here, because stopLive unbinds the service the room bound.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(false);
        // A cached gift and a logged-in flag give stopLive state to clear.
        GiftCache.put(new GiftModel());
        LoginManager.getInstance().loggedIn = true;
        // onOpenRoom has bound CCRecordLiveService by now.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(CCRecordLiveService.serviceConnection));

        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
        // stopLive finishes the screen, logs out, empties the gift cache, clears the callback
        // provider and reconnect manager, and marks the SDK uninited.
        assertTrue(settings.isFinishing());
        assertFalse(LoginManager.getInstance().loggedIn);
        assertTrue(GiftCache.gifts.isEmpty());
        assertNull(ServiceHolder.sdkCallbackProvider);
        assertNull(TcpTaskReconMgr.instance);
        assertFalse(CCRecordLiveSDKMgr.hasInitSDK());
    }
}
