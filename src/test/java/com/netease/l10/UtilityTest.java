/*
 * Checks Utility's static device and app queries against Robolectric's shadow services. Before
 * each test, a resumed Activity is stored in UnityPlayer.currentActivity, the one context set up
 * for the Utility calls that take none. Each test then shapes the shadow connectivity, telephony,
 * battery, package or resource state and compares Utility's answers, including what comes back for
 * unknown names.
 */
package com.netease.l10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.netease.ntunisdk.push.LocalPushServices;
import com.netease.tools.Utility;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The device and app queries Unity calls on Utility. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void copiesAnAssetOutOfTheApk() throws Exception {
        // The APK that aapt built holds the project's assets.
        File out = new File(tmp.getRoot(), "splash.png");
        // The source is an asset path inside the APK; a return of 1 means the file was written,
        // and the copy must match the project's source file byte for byte.
        assertEquals(1, Utility.CopyFileOutApk("bin/Data/splash.png", out.getPath(), false, 1000));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/bin/Data/splash.png").toPath()), Files.readAllBytes(out.toPath()));
        // Overwriting replaces the old content.
        Files.write(out.toPath(), new byte[33]);
        assertEquals(1, Utility.CopyFileOutApk("bin/Data/splash.png", out.getPath(), true, 1000));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/bin/Data/splash.png").toPath()), Files.readAllBytes(out.toPath()));
        assertEquals(-1, Utility.CopyFileOutApk("bin/Data/missing.png", out.getPath(), false, 1000));
    }

    @Test
    public void networkAndCarrier() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is down and mobile is up with LTE as its subtype; the telephony shadow gets the
        // same LTE type and a carrier name.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setNetworkOperatorName("Carrier One");
        // GetNetworkInfo answers the general kind, mobile, while GetDetailNetworkInfo names the
        // generation: LTE gives 4G.
        assertEquals(Utility.NETWOKR_TYPE_MOBILE, Utility.GetNetworkInfo());
        assertEquals(Utility.NETWOKR_TYPE_MOBILE_4G, Utility.GetDetailNetworkInfo());
        // Only the telephony type changes while the NetworkInfo subtype stays LTE, so the EDGE
        // answer shows that the detail follows TelephonyManager.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(Utility.NETWOKR_TYPE_MOBILE_EDGE, Utility.GetDetailNetworkInfo());
        assertEquals("Carrier One", Utility.GetCarrierName());

        // With Wi-Fi connected, the detail answer is Wi-Fi even though mobile is still connected,
        // so Wi-Fi takes precedence.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Utility.NETWORK_TYPE_WIFI, Utility.GetDetailNetworkInfo());
    }

    @Test
    public void batteryTokenAppsAndResources() {
        // A sticky broadcast stays available to later readers; level 40 over scale 100 gives 0.4.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(0.4f, Utility.GetBatteryLevel(), 0.001f);

        // The token is read only after idling the main looper, which runs the work the push
        // services queued there.
        LocalPushServices.StartPushServices();
        ShadowLooper.idleMainLooper();
        assertNotNull(Utility.GetPushToken());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.cc";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.example.cc";
        other.applicationInfo.nonLocalizedLabel = "CC Live";
        // The label set on the installed package is what getCallingApplicationName returns, and an
        // unknown package gives null.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(Utility.isAppInstall("com.example.cc"));
        assertFalse(Utility.isAppInstall("com.example.none"));
        assertEquals("CC Live", Utility.getCallingApplicationName("com.example.cc"));
        assertNull(Utility.getCallingApplicationName("com.example.none"));
        assertTrue(Utility.GetUsedMemory() >= 0);

        // Each lookup by name must return the same id as the generated R class; an unknown colour
        // name gives 0 rather than an exception.
        assertEquals(R.layout.jump_video, Utility.getLayoutId(activity, "jump_video"));
        assertEquals(R.id.video_view, Utility.getId(activity, "video_view"));
        assertEquals(R.drawable.ic_launcher, Utility.getDrawableId(activity, "ic_launcher"));
        assertEquals("l10", Utility.getString(activity, "app_name"));
        assertEquals(0, Utility.getColorId(activity, "no_such_colour"));
    }
}
