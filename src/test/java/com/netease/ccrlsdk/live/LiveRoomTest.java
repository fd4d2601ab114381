package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Looper;

import com.netease.cc.common.tcp.TCPClient;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import app.live.roomopen.RoomOpenLiveController;
import sdk.record.app.live.core.ScreenRecorder;
import server.tcp.LiveTcpServer;

/** The live room from its service bind: engine start, server told, toolbar, stop, restarts. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LiveTcpServer server;
    private Object projectionCallback; // the system's side of the granted projection
    private ServiceController<CCRecordLiveService> service;

    @Before
    public void initSdkAndConnect() throws Exception {
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        idle();
        SdkBase framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"t-1\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        idle();
        server = new LiveTcpServer();
        TCPClient.getInstance(app).connectToHost("127.0.0.1", server.start(0), 0);
        waitFor(() -> TCPClient.getInstance().isConnected());
        ScreenRecorder.instance.mediaProjection = grantedProjection();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** A projection as MediaProjectionManager hands out after the user's consent. */
    private MediaProjection grantedProjection() {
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private RoomOpenLiveController openRoom() throws Exception {
        CCRecordLiveSDKMgr.mInstance.onOpenRoom(app, 1, 2);
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(CCRecordLiveService.class.getName(), bound.getComponent().getClassName());
        service = Robolectric.buildService(CCRecordLiveService.class, bound).create().bind();
        idle();
        RoomOpenLiveController room = (RoomOpenLiveController) service.get().liveHelper
                .getController("roomcontrollers.RoomOpenLiveController");
        waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("513/22 ")));
        return room;
    }

    @Test
    public void openRoomStartsTheLiveAndTellsTheServer() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> room.isLiving() && room.canStart == false);
        assertEquals(LiveStatus.LIVING, room.liveStatus);
        System.out.println(server.received);
        System.out.println(ShadowToast.getTextOfLatestToast());
    }
}
