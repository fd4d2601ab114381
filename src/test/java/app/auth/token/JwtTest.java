/*
 * Runs the live SDK end to end under Robolectric against local TCP and HTTP servers to check how
 * it obtains and uses a JWT. Each test logs in a new account, starts a live session and waits for
 * the agreement check. The assertions then count user-token requests on TCP and /jwt/token calls
 * on HTTP. Setup points the SDK's debug hosts at both servers, and teardown destroys the SDK and
 * clears static login and token state so tests do not leak into each other.
 */
package app.auth.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.live.helper.LiveAppUtils;
import app.login.session.LoginManager;

import com.google.gson.JsonObject;
import com.netease.cc.common.config.AppConfig;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.live.core.tcp.TcpTaskReconMgr;
import server.http.LiveHttpServer;
import server.tcp.LiveTcpServer;
import server.tcp.LoginHandlers;

/** JWT for the live SDK's HTTP calls: user token over TCP 3/28, then the HTTP stand-in's /jwt/token. */
@RunWith(RobolectricTestRunner.class)
public class JwtTest {
    private LiveTcpServer tcp;
    private LiveHttpServer http;
    private LoginHandlers accounts;
    private SdkBase framework;

    @Before
    public void startServersAndGame() throws Exception {
        tcp = new LiveTcpServer();
        // Port 0 lets the server pick a free port, which is then handed to the SDK as its debug
        // TCP port.
        int port = tcp.start(0);
        accounts = LoginHandlers.of(tcp);
        // The HTTP server is given accounts::userToken, so both servers share one view of each
        // account's user token.
        http = new LiveHttpServer().start().userTokens(accounts::userToken);
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.setDebugTcpConnectIp(app, "127.0.0.1");
        AppConfig.setDebugTcpConnectPort(app, port);
        AppConfig.setDebugHttpHost(app, http.baseUrl());
        // Shortens reconnects from 3000 ms to 100 ms so a dropped connection recovers well within
        // the await limit.
        TcpTaskReconMgr.RECONNECT_DELAY = 100;
        // Points native library loading at the JVM's java.library.path when running on the host.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // The plugin activity is built and initialised, then the main looper is idled so posted
        // startup work runs before SdkU3d.getInst is read.
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        idle();
        framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
    }

    @After
    public void stop() throws Exception {
        // Static state outlives the test instance, so the SDK, the login manager and the cached
        // JWT are cleared by hand.
        CCRecordLiveSDKMgr.destroy();
        LoginManager.instance = null;
        UserTokenManager.jwtToken = null;
        tcp.stop();
        http.stop();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 5_000_000_000 ns is a 5 s limit; each loop sleeps 20 ms and idles the main looper so
        // replies from other threads can run their posted callbacks.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private String loginAndSignAgreement() throws Exception {
        String uid = accounts.addAccount("t-1", "Anchor", 0);
        // initLive logs in with ticket t-1, the account just added; startLive then sets off the
        // agreement check.
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"t-1\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        await(() -> !AppConfig.getCanLiveForSignAgreement(true)); // the stand-in's answer for a new account
        return uid;
    }

    private long count(String request) {
        // Counts TCP requests whose recorded text starts with the given prefix, such as 3/28.
        return tcp.received.stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void signAgreementAfterLoginGetsItsJwtAndSucceeds() throws Exception {
        String uid = loginAndSignAgreement();

        assertFalse(AppConfig.getSignedForSignAgreement(true));
        // Exactly one user token and one JWT fetch, with the JWT request carrying the logged-in
        // uid.
        assertEquals(1, count("3/28"));
        List<LiveHttpServer.Request> jwtRequests = http.received("/jwt/token");
        assertEquals(1, jwtRequests.size());
        assertEquals(uid, jwtRequests.get(0).param("uid"));
        assertTrue(http.jwts.contains(UserTokenManager.jwtToken));
        List<LiveHttpServer.Request> signs = http.received("/realname/simple");
        assertEquals(2, signs.size()); // without a JWT, then again with it
        assertEquals("Bearer " + UserTokenManager.jwtToken, signs.get(1).headers.get("authorization"));
    }

    @Test
    public void expiredJwtIsRefreshedAndTheRequestRepeated() throws Exception {
        // Until a valid JWT is presented, /realname/platform refuses with 401 JWT_CLAIM_EXPIRED;
        // with one, it echoes the platform parameter.
        http.register("/realname/platform", (request, server) -> {
            if (LiveHttpServer.jwtUid(request, server) == null) {
                return LiveHttpServer.Reply.code(401, "JWT_CLAIM_EXPIRED", null); // refused with an error status
            }
            JsonObject data = new JsonObject();
            data.addProperty("platform", request.param("platform"));
            return LiveHttpServer.Reply.code(200, "ok", data);
        });
        loginAndSignAgreement();
        String oldJwt = UserTokenManager.jwtToken;
        // Invalidates every JWT issued so far, so the cached token is refused on the next call.
        http.expireJwts();

        // Synchronized because the callback may add from another thread while await reads.
        List<JSONObject> answers = Collections.synchronizedList(new ArrayList<>());
        LiveAppUtils.addListener(new JwtCallback() {
            @Override
            public void onJsonResponse(JSONObject response, int transId) {
                answers.add(response);
            }

            @Override
            public void onError(Exception e, int transId, JSONObject data) {
                // An error is recorded as an empty object, so the platform assertion below fails
                // instead of await timing out.
                answers.add(new JSONObject());
            }
        });
        await(() -> !answers.isEmpty());

        assertEquals("mobile", answers.get(0).optJSONObject("data").optString("platform"));
        assertNotEquals(oldJwt, UserTokenManager.jwtToken);
        // The refusal led to a fresh user token and JWT, and /realname/platform was called twice:
        // refused, then repeated.
        assertEquals(2, count("3/28"));
        assertEquals(2, http.received("/jwt/token").size());
        assertEquals(2, http.received("/realname/platform").size());
    }

    @Test
    public void jwtReplyThatIsNotJsonIsRetriedWithANewUserToken() throws Exception {
        LiveHttpServer.Endpoint jwt = http.endpoints.get("/jwt/token");
        // Only the first JWT reply is HTML; later ones go to the saved default endpoint.
        http.register("/jwt/token", (request, server) -> server.received("/jwt/token").size() == 1
                ? new LiveHttpServer.Reply(200, "text/html", "<html>busy</html>".getBytes())
                : jwt.handle(request, server));
        loginAndSignAgreement();

        // A second user token shows the SDK fetched a new one when the JWT reply could not be
        // parsed.
        assertEquals(2, count("3/28"));
        assertTrue(http.jwts.contains(UserTokenManager.jwtToken));
    }

    @Test
    public void staleTimestampIsRetriedWithTheServersTime() throws Exception {
        // The server clock runs 3600 s ahead of the client.
        http.clockOffset = 3600;
        loginAndSignAgreement();

        List<LiveHttpServer.Request> jwtRequests = http.received("/jwt/token");
        assertEquals(2, jwtRequests.size());
        long first = Long.parseLong(jwtRequests.get(0).param("timestamp"));
        long second = Long.parseLong(jwtRequests.get(1).param("timestamp"));
        // The retry used the server's time: at least 3300 s later, that is 3600 s minus 300 s of
        // slack.
        assertTrue(second - first >= 3600 - 300);
        assertEquals(1, count("3/28")); // the same user token signs the retry
    }
}
