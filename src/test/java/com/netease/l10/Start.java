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
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String name : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = Arrays.asList(dangerous).contains(name) ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
            shadowOf(pm).addPermissionInfo(info);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // The live SDK's HTTP servers: the placeholder hosts go to the stand-in through one setting.
        server.http.LiveHttpServer http = new server.http.LiveHttpServer().start();
        com.netease.cc.common.config.AppConfig.setDebugHttpHost(RuntimeEnvironment.getApplication(), http.baseUrl());
        System.out.println("Live HTTP stand-in at " + http.baseUrl());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FakeMainActivity.class.getName());
        FakeMainActivity launch = Robolectric.buildActivity(FakeMainActivity.class, launcher).setup().get();
        show(launch);
        System.out.println("Permissions asked: " + String.join(", ", shadowOf(launch).getLastRequestedPermission().requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(dangerous);
        launch.onRequestPermissionsResult(100, dangerous, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launch).getNextStartedActivity();
        while (next != null && !AndroidPlugin.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(launch).getNextStartedActivity();
        }

        AndroidPlugin game = Robolectric.buildActivity(AndroidPlugin.class, next).setup().get();
        show(game);
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        game.onLowMemory();
    }

    private static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity shown: " + activity.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
    }
}
