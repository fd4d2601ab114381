/*
 * Drives PermissionActivity as a caller would: LiveAppUtils or startRequest starts the page, the
 * test builds it from the intent the caller started, feeds it permission or activity results and
 * collects the Marker events it posts on the default EventBus. A local HTTP server receives error
 * reports, and AppConfig flags record which permissions were granted. A denial either fails after
 * a 200 ms delay or, when the system will not ask again, shows a dialog leading to the app's
 * settings page; the settings flow instead hands the final check to a listener.
 */
package com.netease.cc.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.live.helper.LiveAppUtils;
import app.live.sdk.permission.network.NetworkChecker;
import app.manager.AppContext;
import app.model.Marker;
import app.permission.PermissionConstants;
import app.sdk.init.SdkContextProvider;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.http.LiveHttpServer;

/** The permission page: runtime requests and the settings / float-window flow. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Markers posted by the page; each carries the caller's request hash code and whether every
     * requested permission was granted.
     */
    private final List<Marker> results = new ArrayList<>();
    private Activity caller;
    private LiveHttpServer server;

    @Subscribe
    public void onEvent(Marker marker) {
        results.add(marker);
    }

    @Before
    public void setUp() throws Exception {
        CCRecordLiveSDKMgr.mContext = app;
        AppContext.sdkContextProvider = new SdkContextProvider(null);
        MMKV.initialize(app);
        // The debug HTTP host is pointed at this local server, so error reports land where the
        // test can read them.
        server = new LiveHttpServer().start();
        AppConfig.setDebugHttpHost(app, server.baseUrl());
        // Resets the shared mic-check result so one test's outcome cannot carry into the next.
        PermissionConstants.micCheckResult = 0;
        // Registering before any page opens means no Marker is missed; tearDown unregisters so
        // later tests do not collect into this list.
        EventBus.getDefault().register(this);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * Builds the page from the next intent the caller started, so it must follow a call that
     * started one; each call consumes that intent.
     */
    private PermissionActivity openPage() {
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads a boolean from the AppConfig store, false when the key was never written.
     */
    private static boolean flag(String key) {
        return KVBaseConfig.getBoolean(AppConfig.ID, key, false);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void micCheckAsksThePageAndTheGrantReachesTheCaller() {
        // Without RECORD_AUDIO the check returns false at once and starts the page, which asks for
        // the mic with request code 4.
        assertFalse(LiveAppUtils.checkMicPermission(caller, 77L));
        PermissionActivity page = openPage();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked.requestedPermissions);
        assertEquals(4, asked.requestCode);

        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // The grant is posted with the caller's hash code 77, the mic flag is stored and the page
        // finishes.
        page.onRequestPermissionsResult(4, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertEquals(77L, results.get(0).reqHashCode);
        assertTrue(results.get(0).granted);
        assertTrue(flag("mic_permissions_apply_success"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void deniedFailsAfterADelayAndNeverAskShowsTheSettingsDialog() {
        // denied, the system may ask again: failure 200 ms later, no dialog
        PermissionActivity.startRequest(caller, 5L, new String[]{CAMERA}, new int[]{3});
        PermissionActivity page = openPage();
        // A true rationale means the system may still ask, so the denial is reported as a plain
        // failure without a dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        page.onRequestPermissionsResult(3, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        // The failure is not posted at once; it appears only after 200 ms of looper time.
        assertTrue(results.isEmpty());
        idle(200);
        assertNull(page.permissionDialog);
        assertFalse(results.get(0).granted);
        assertEquals(5L, results.get(0).reqHashCode);
        assertTrue(page.isFinishing());

        // never ask again: the dialog names the permission; back keeps it, cancel reports failure
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        PermissionActivity.startRequest(caller, 6L, new String[]{CAMERA}, new int[]{3});
        page = openPage();
        // With no rationale the same denial shows the dialog after 200 ms and keeps the page open.
        page.onRequestPermissionsResult(3, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        idle(200);
        assertTrue(page.permissionDialog.isShowing());
        // The message must name the permission, which the page derives from code 3.
        assertTrue(page.permissionDialog.messageView.getText().toString().contains("相机"));
        assertFalse(page.isFinishing());
        page.permissionDialog.onBackPressed();
        assertTrue(page.permissionDialog.isShowing());
        page.permissionDialog.positiveButton.performClick();
        assertEquals(6L, results.get(1).reqHashCode);
        assertFalse(results.get(1).granted);
        assertTrue(page.isFinishing());

        // "open": the app's settings page, the page ends
        PermissionActivity.startRequest(caller, 7L, new String[]{CAMERA}, new int[]{3});
        page = openPage();
        page.onRequestPermissionsResult(3, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        page.permissionDialog.negativeButton.performClick();
        // The settings intent targets this app's own package through a package: URI.
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void severalPermissionsCompleteOnlyWhenAllAreGranted() {
        String[] both = {RECORD_AUDIO, CAMERA};
        // Codes pair with permissions by position: 4 for RECORD_AUDIO, 3 for CAMERA.
        PermissionActivity.startRequest(caller, 8L, both, new int[]{4, 3});
        PermissionActivity page = openPage();
        assertArrayEquals(both, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // One denied permission out of two makes the whole request fail, even though the mic was
        // granted.
        page.onRequestPermissionsResult(4, both, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        idle(200);
        assertFalse(results.get(0).granted);
        assertTrue(page.isFinishing());

        shadowOf(app).grantPermissions(CAMERA);
        PermissionActivity.startRequest(caller, 9L, both, new int[]{4, 3});
        page = openPage();
        // With both granted the request succeeds and both grant flags are written.
        page.onRequestPermissionsResult(4, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(results.get(1).granted);
        assertTrue(flag("camera_permissions_apply_success") && flag("mic_permissions_apply_success"));
    }

    @Test
    public void settingsFlowHandsTheCheckToTheListener() throws Exception {
        List<Boolean> answers = new ArrayList<>();
        // no codes: the ROM settings page, its return hands the check on
        PermissionActivity.startForResult(caller, null, answers::add, new NetworkChecker());
        PermissionActivity page = openPage();
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NetworkChecker.REQUEST_SETTING, settings.requestCode);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // The result code does not decide the answer: with the mic granted the listener gets true
        // and the float-window check is marked done.
        page.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(true), answers);
        assertTrue(AppConfig.getHasCheckFloatWindowPermission());
        assertTrue(page.isFinishing());

        // a code: the dialog for that permission first
        PermissionActivity.startForResult(caller, new int[]{4}, answers::add, new NetworkChecker());
        page = openPage();
        // Code 4 makes the page show the mic permission dialog before the settings page.
        assertTrue(page.permissionDialog.messageView.getText().toString().contains("麦克风"));

        // no interpreter: toast, error report, page ends
        PermissionActivity.startForResult(caller, null, answers::add, null);
        page = openPage();
        assertEquals("请去系统设置中打开悬浮窗权限以获得良好的用户体验", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        // The report arrives asynchronously, so it is polled for up to 200 × 20 ms, about 4 s.
        for (int i = 0; i < 200 && server.received("/cgi_report").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(server.received("/cgi_report").get(0).param("info").startsWith("id=permsiion_apply_error,,"));
        // Only the first flow answered; the dialog flow and the missing-checker flow added
        // nothing.
        assertEquals(1, answers.size());
    }
}
