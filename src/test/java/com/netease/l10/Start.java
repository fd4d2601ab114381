/*
 * Runs the app's whole start as one test. It gives each requested permission a protection level,
 * starts local HTTP and TCP servers for the live SDK and points the debug settings at them, then
 * walks the launcher activity through its permission request into AndroidPlugin. It then logs in
 * over TCP, checks that the client reconnects after the server drops it, and prints what both
 * servers received. The servers and the SDK's network work run off the test thread, so progress is
 * awaited by polling with short sleeps and main looper idles. Native graphics mode lets show draw
 * real pixels into each saved screen.
 */
package com.netease.l10;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.login.session.LoginManager;
import app.userinfo.UserInfoManager;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.netease.ntunisdk.unisdk4UnityPlugin.FakeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import server.tcp.LiveTcpServer;
import server.tcp.LoginHandlers;

/**
 * The program's start under Robolectric (README): the launcher intent opens FakeMainActivity, the
 * user allows the permissions it asks for, and AndroidPlugin runs as Unity's activity. Each screen
 * is printed and saved as a PNG in target/screens; the Unity stand-in prints each message.
 * Run by README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The device knows the protection level of each permission that the manifest asks for.
        String[] dangerous = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Each permission the manifest requests gets a PermissionInfo; only the two in dangerous
        // are marked dangerous, and exactly those are granted later.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String name : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = Arrays.asList(dangerous).contains(name) ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            shadowOf(pm).addPermissionInfo(info);
        }
        // Points the app's native library folder at the JVM's java.library.path, so lookups under
        // nativeLibraryDir search where the JVM loads libraries from.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // The live SDK's HTTP servers: the placeholder hosts go to the stand-in through one setting.
        server.http.LiveHttpServer http = new server.http.LiveHttpServer().start();
        // Set before any activity starts, so the app's HTTP calls go to this server from the very
        // first one.
        com.netease.cc.common.config.AppConfig.setDebugHttpHost(RuntimeEnvironment.getApplication(), http.baseUrl());
        System.out.println("Live HTTP stand-in at " + http.baseUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FakeMainActivity.class.getName());
        FakeMainActivity launch = Robolectric.buildActivity(FakeMainActivity.class, launcher).setup().get();
        show(launch);
        System.out.println("Permissions asked: " + String.join(", ", shadowOf(launch).getLastRequestedPermission().requestedPermissions));
        // Granting in the shadow application first makes later permission checks agree with the
        // granted results passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(dangerous);
        launch.onRequestPermissionsResult(100, dangerous, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launch).getNextStartedActivity();
        // The launch may start several activities; this skips the others until it reaches the
        // intent for AndroidPlugin.
        while (next != null && !AndroidPlugin.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(launch).getNextStartedActivity();
        }

        // Built from the started intent so that any extras the launcher put on it reach
        // AndroidPlugin.
        AndroidPlugin game = Robolectric.buildActivity(AndroidPlugin.class, next).setup().get();
        show(game);
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        game.onLowMemory();

        // The live SDK: its TCP server stand-in on 127.0.0.1, the debug TCP setting pointing at it,
        // then Unity's initLive/startLive for the cc_broadcast_live channel with the game's login.
        LiveTcpServer server = new LiveTcpServer();
        // Port 0 lets the system pick a free port, and start returns the one chosen.
        int port = server.start(0);
        // The login wait below ends only when followerNum is 3, which matches the last argument
        // here.
        String uid = LoginHandlers.of(server).addAccount("start-ticket", "Anchor", 3);
        http.userTokens(LoginHandlers.of(server)::userToken); // the JWT service checks the user tokens this server issues
        // The debug TCP address is set before initLive, so the SDK's first connection comes here.
        AppConfig.setDebugTcpConnectIp(RuntimeEnvironment.getApplication(), "127.0.0.1");
        AppConfig.setDebugTcpConnectPort(RuntimeEnvironment.getApplication(), port);
        System.out.println("Live TCP server stand-in on 127.0.0.1:" + port + ", account " + uid + " for ticket start-ticket");
        SdkBase framework = (SdkBase) SdkU3d.getInst();
        framework.setPropStr("AUTH_TYPE", "6");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"start-ticket\"}");
        framework.ntExtendFunc("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        // Polls at most 150 times, each a 20 ms sleep plus a main looper idle, about 3 s of sleep
        // in all, until the login, the nickname and the follower count have all arrived over the
        // network.
        for (int i = 0; i < 150 && !(LoginManager.getInstance().loggedIn && !UserConfig.getUserNickName().isEmpty() && UserInfoManager.getInstance().followerNum == 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Live SDK logged in: " + LoginManager.getInstance().loggedIn + ", user " + UserConfig.getUserUID()
                + " " + UserConfig.getUserNickName() + ", followers " + UserInfoManager.getInstance().followerNum);
        // After the drop, each round advances the main looper clock by 100 ms so that work
        // scheduled with a delay can run; this continues until the server sees a connection again
        // or 150 rounds pass.
        server.dropConnections();
        for (int i = 0; i < 150 && server.connections() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Then waits up to 100 × 20 ms, 2 s, for the TCP client to report that it is connected and
        // has registered the device.
        for (int i = 0; i < 100 && !TCPClient.getInstance().isConnectedAndRegisterDevice(); i++) {
            Thread.sleep(20);
        }
        System.out.println("Server dropped the connection; reconnected: " + TCPClient.getInstance().isConnectedAndRegisterDevice());
        System.out.println("Requests the server got: " + server.received);
        System.out.println("HTTP requests the stand-in got: " + http.requests.stream()
                .map(r -> r.path + (r.params.containsKey("info") ? " " + r.param("info").split("[,\\s]", 2)[0] : "")).collect(java.util.stream.Collectors.toList()));
        // The SDK is destroyed while the TCP server still runs, and the server stops last.
        CCRecordLiveSDKMgr.destroy();
        server.stop();
    }

    /**
     * Idling first lets pending layout run, since createBitmap rejects the zero width or height of
     * a decor view that has not been laid out.
     */
    private static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by the activity's simple class name, so showing the same class again overwrites
        // its file.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity shown: " + activity.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
    }
}
