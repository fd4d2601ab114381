package lib.live.core.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import org.robolectric.shadows.ShadowDialog;

import app.live.helper.LiveAppUtils;
import app.login.session.LoginManager;
import app.net.tcp.rx.RxHelper;
import app.userinfo.UserInfoManager;
import app.userinfo.event.UserInfoUpdateEvent;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.event.login.LoginOutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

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
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.tcp.LiveTcpServer;
import server.tcp.LoginHandlers;

/** The live SDK's TCP path from Unity's initLive/startLive against the TCP server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LiveTcpTest {
    private LiveTcpServer server;
    private LoginHandlers accounts;
    private SdkBase framework;
    /**
     * Synchronized because subscribers may be called off the test thread while await reads the
     * list.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServerAndGame() throws Exception {
        server = new LiveTcpServer();
        // Port 0 lets the server pick a free port, which is then given to AppConfig as the debug
        // port.
        int port = server.start(0);
        accounts = LoginHandlers.of(server);
        Context app = RuntimeEnvironment.getApplication();
        // The debug address and port are set before the plugin starts, so the client connects to
        // the local server.
        AppConfig.setDebugTcpConnectIp(app, "127.0.0.1");
        AppConfig.setDebugTcpConnectPort(app, port);
        // A short reconnect delay keeps the drop and timeout tests within await's five seconds.
        TcpTaskReconMgr.RECONNECT_DELAY = 100;
        // Done before building the activity, so its setup sees the JVM's library path as the
        // native library folder.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        idle();
        // Cast to SdkBase, so the test can call ntExtendFunc on the framework object.
        framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
        // Cleared after init, so the searches below see only messages caused by the test itself.
        UnityPlayer.messages.clear();
        // Registered last, so events posted during init are not collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(this);
        // Destroys the SDK and resets the login singleton and the timeout a test may have
        // shortened, so the next test starts from the same state.
        CCRecordLiveSDKMgr.destroy();
        LoginManager.instance = null;
        TcpHelper.TCP_TIME_OUT_DURATION = 20 * 1000;
        server.stop();
    }

    @Subscribe
    public void onEvent(UserInfoUpdateEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(LoginOutEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(TCPTimeoutEvent event) {
        events.add(event);
    }

    private static void idle() {
        // Runs every task already due on the main looper; delayed tasks wait until idleFor moves
        // the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 5 seconds and idles the main looper between checks, so callbacks
     * posted there can run. A condition may itself move the clock forward, as the retry tests do
     * with idleFor.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private void startLive(String ticket) {
        // initLive carries the game type and the ticket; startLive follows and needs no other
        // field.
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"" + ticket + "\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        idle();
    }

    /**
     * Counts recorded requests that begin with the given text. A trailing space narrows the match:
     * "6144/5 " does not match a request starting with "6144/50".
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.received) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void unityStartLiveConnectsLogsInAndGetsTheUsersInfo() throws Exception {
        String uid = accounts.addAccount("t-1", "Anchor", 42);
        startLive("t-1");

        // Waits for a collected event and also for the follower count given to addAccount to reach
        // UserInfoManager.
        await(() -> !events.isEmpty() && UserInfoManager.getInstance().followerNum == 42);
        assertTrue(LoginManager.getInstance().loggedIn);
        assertTrue(UserConfig.getLoginState());
        assertEquals(uid, UserConfig.getUserUID());
        assertEquals("Anchor", UserConfig.getUserNickName());
        // Exactly one login request, carrying the ticket under mpay_ticket.
        assertEquals(1, count("2/1 {\"mpay_ticket\":\"t-1\""));
        assertEquals(1, count("6144/5 ")); // heartbeat on connect
    }

    @Test
    public void badOrExpiredTicketFailsAndExpiryReachesUnity() throws Exception {
        startLive("nobody");
        // The started intent is built into LiveSettingActivity, so the failure dialog has an
        // activity to appear on.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(LiveSettingActivity.class, settings).setup();
        // Waits for the first login attempt before updating the ticket.
        await(() -> count("2/1") == 1);
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"updateTicket\",\"ticket\":\"nobody-else\"}");
        // Finds the dialog by the text of its message view; the expected text contains 412.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.text_dialog_message) != null
                && "登录失败（错误码412）".equals(((TextView) d.findViewById(R.id.text_dialog_message)).getText().toString())));
        assertFalse(LoginManager.getInstance().loggedIn);
        // A rejected ticket leaves loginFailCount at 0, while the expired ticket below raises it
        // to 1 and sends ticketExpired to Unity.
        assertEquals(0, LoginManager.getInstance().loginFailCount);

        accounts.addAccount("t-old", "Old", 0);
        accounts.expire("t-old");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"updateTicket\",\"ticket\":\"t-old\"}");
        await(() -> UnityPlayer.messages.toString().contains("ticketExpired"));
        assertEquals(1, LoginManager.getInstance().loginFailCount);
        assertFalse(LoginManager.getInstance().loggedIn);
    }

    @Test
    public void loginTimeoutRetriesOnce() throws Exception {
        accounts.addAccount("t-1", "Anchor", 0);
        // The server holds back the first login answer. With the timeout set to 100, the client
        // sends a retry, and idleFor moves the main looper clock so the timeout fires.
        accounts.holdLogins(1);
        TcpHelper.TCP_TIME_OUT_DURATION = 100;
        startLive("t-1");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return LoginManager.getInstance().loggedIn;
        });
        // One held login plus one retry gives 2 login requests.
        assertEquals(2, count("2/1"));
    }

    @Test
    public void logoutAndKickOutCloseTheLoginAndPostLoginOut() throws Exception {
        String uid = accounts.addAccount("t-1", "Anchor", 0);
        startLive("t-1");
        await(() -> LoginManager.getInstance().loggedIn);

        accounts.kickOut(uid);
        // A kick-out clears loggedIn and posts a LoginOutEvent.
        await(() -> !LoginManager.getInstance().loggedIn && events.stream().anyMatch(e -> e instanceof LoginOutEvent));

        // Set by hand because the kick-out cleared it; logout then sends one 6144/8 request and
        // posts a second LoginOutEvent.
        LoginManager.getInstance().loggedIn = true;
        LoginManager.getInstance().logout();
        await(() -> count("6144/8") == 1);
        assertEquals(2, events.stream().filter(e -> e instanceof LoginOutEvent).count());
    }

    @Test
    public void dropReconnectsAndLogsInAgain() throws Exception {
        accounts.addAccount("t-1", "Anchor", 0);
        startLive("t-1");
        await(() -> LoginManager.getInstance().loggedIn);

        // With the server sockets closed, the client reconnects after the shortened delay. idleFor
        // runs that delayed reconnect, after which a second login and a second 6144/5 request are
        // counted.
        server.dropConnections();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return count("2/1") == 2 && TCPClient.getInstance().isConnectedAndRegisterDevice();
        });
        await(() -> count("6144/5 ") == 2);
        assertTrue(LoginManager.getInstance().loggedIn);
    }

    @Test
    public void timeoutAlarmPostsTcpTimeoutOrReconnects() throws Exception {
        accounts.addAccount("t-1", "Anchor", 0);
        startLive("t-1");
        await(() -> LoginManager.getInstance().loggedIn);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        // a heartbeat timeout drops the connection and connects again
        TcpTaskReconMgr.instance.onTimeoutAlarm(6144, 5, "{}");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return server.connections() == 1 && count("2/1") == 2 && TCPClient.getInstance().isConnectedAndRegisterDevice();
        });
    }

    /**
     * Returns the scheduled alarm whose PendingIntent carries param_sid equal to sid, or null if
     * there is none; a missing extra reads as 0.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, int sid) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("param_sid", 0) == sid) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void registryAnswersRequestsAndDispatchesPushesInOrder() throws Exception {
        String uid = accounts.addAccount("t-1", "Anchor", 7);
        startLive("t-1");
        await(() -> LoginManager.getInstance().loggedIn);

        Map<Object, Object> params = new HashMap<>();
        params.put("uid", uid);
        // blockingFirst blocks the test thread until the reply arrives; the 7 given to addAccount
        // comes back as follower_num.
        JSONObject data = LiveAppUtils.requestTcp((short) -24574, (short) 3, params).flatMap(RxHelper.resultExtractor()).blockingFirst();
        assertEquals(7, data.getInt("follower_num"));

        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Registers under the tag "order" for pushes with sid 19 and cid 99; the same tag cancels
        // the registration later.
        TcpHelper.getInstance().recvBroadcast("order", (short) 19, (short) 99, true, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData json) {
                got.add(json.mJsonData.optString("n"));
            }
        });
        for (int i = 0; i < 20; i++) {
            server.push(19, 99, new JSONObject().put("n", i));
        }
        // All twenty pushes must arrive in the order sent, which is checked index by index.
        await(() -> got.size() == 20);
        for (int i = 0; i < 20; i++) {
            assertEquals(String.valueOf(i), got.get(i));
        }
        // After cancel, a 21st push is sent and given 200 ms to arrive; the count must stay at 20.
        TcpHelper.getInstance().cancel("order");
        server.push(19, 99, new JSONObject().put("n", 20));
        Thread.sleep(200);
        assertEquals(20, got.size());
    }

    @Test
    public void userInfoAndCcTokenPushesUpdateTheUser() throws Exception {
        String uid = accounts.addAccount("t-1", "Anchor", 0);
        startLive("t-1");
        // Waits for the login's events, lets late ones arrive, then clears the list, so the count
        // below sees only what the pushes cause.
        await(() -> !events.isEmpty());
        Thread.sleep(100);
        events.clear();

        // The cc_token push updates AppConfig and the user info push renames the user; together
        // they produce exactly one collected event.
        server.push(6144, 80, new JSONObject().put("result", 0).put("data", new JSONObject().put("cc_token", "cct-9")));
        server.push(6144, 13, new JSONObject().put("result", 0).put("uid", uid).put("nickname", "Renamed"));
        await(() -> events.size() == 1);
        assertEquals("cct-9", AppConfig.getCcToken());
        assertEquals("Renamed", UserConfig.getUserNickName());
    }
}
