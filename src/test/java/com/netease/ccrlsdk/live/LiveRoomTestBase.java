package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.android.controller.ActivityController;
import app.sdk.resource.AppResHelper;
import lib.live.base.state.AppStateManager;
import server.tcp.LiveRoomHandlers;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import sdk.record.app.live.core.ScreenRecorder;
import server.tcp.LiveTcpServer;
import server.tcp.LoginHandlers;
import server.http.LiveHttpServer;
import com.netease.cc.common.config.AppConfig;
import lib.live.core.gift.GiftCache;

/**
 * The room tests' host: the game with the live SDK started from Unity's calls, connected to the
 * TCP and HTTP server stand-ins, with a granted screen-capture projection.
 */
public abstract class LiveRoomTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected LiveTcpServer server;
    protected LiveHttpServer http;
    protected String uid;
    protected Object projectionCallback; // the system's side of the granted projection
    protected ServiceController<CCRecordLiveService> service;
    protected ActivityController<AndroidPlugin> game;
    protected SdkBase framework;

    @Before
    public void initSdkAndConnect() throws Exception {
        // Native libraries are looked up in the directory the JVM itself loads them from.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null); // no subscriber of an earlier test's room
        LiveRoomHandlers.barredChannels.clear();
        LiveRoomHandlers.living.clear();
        LiveInfoManager.instance = null; // the SDK's state of an earlier test
        lib.live.base.service.network.NetworkEventHelper.instance = null;
        AppResHelper.smallWindow = null;
        Field watched = AppStateManager.class.getDeclaredField("application");
        watched.setAccessible(true);
        watched.set(AppStateManager.getInstance(), null); // it watches this test's application
        // The started count and background flag are reset as well, so foreground tracking counts
        // only this test's game activity.
        AppStateManager.getInstance().startedCount = 0;
        AppStateManager.getInstance().background = false;
        AppResHelper.windowAdded = false;
        GiftCache.clear();
        // The game activity and AndroidPlugin.init must come before the framework instance is
        // fetched. initLive carries the ticket t-1 that the TCP account below is created for.
        game = Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        idle();
        framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"t-1\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        idle();
        http = new LiveHttpServer().start();
        AppConfig.setDebugHttpHost(app, http.baseUrl());
        server = new LiveTcpServer();
        uid = LoginHandlers.of(server).addAccount("t-1", "Anchor", 0); // the SDK logs in with the game's ticket
        http.userTokens(LoginHandlers.of(server)::userToken);
        TCPClient.getInstance(app).connectToHost("127.0.0.1", server.start(0), 0);
        waitFor(() -> TCPClient.getInstance().isConnected());
        // The recorder is given the projection directly, so no consent screen is involved.
        ScreenRecorder.instance.mediaProjection = grantedProjection();
    }

    @After
    public void stopServer() throws Exception {
        idle();
        // Only tests that called bindRoom have a service to unbind and destroy.
        if (service != null) {
            service.unbind().destroy();
            idle();
        }
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
        idle();
        server.stop();
        http.stop();
    }

    /** A projection as MediaProjectionManager hands out after the user's consent. */
    protected MediaProjection grantedProjection() {
        // Answers every IMediaProjection call by its return type: true for boolean, 0 for int, and
        // null for everything else, including void. It also keeps the callback argument passed to
        // start, so tests can invoke it later.
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        projectionCallback = args[0];
                    }
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
                });
        return new MediaProjection(app, impl);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, each with a 10 ms real sleep and a main-looper drain, so it waits
     * about 3 s. The final assertTrue fails the test if the condition never held.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** onOpenRoom binds the room service, as the system would. */
    protected void bindRoom() throws Exception {
        CCRecordLiveSDKMgr.mInstance.onOpenRoom(app, 1, 2);
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(CCRecordLiveService.class.getName(), bound.getComponent().getClassName());
        // The SDK only starts the service; the test binds it itself, from the same intent.
        service = Robolectric.buildService(CCRecordLiveService.class, bound).create().bind();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CCRecordLiveService.class);
        // ActivityManager now lists the room service as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        idle();
    }
}
