/*
 * Calls PlatformSDK's static helpers against a freshly set-up activity and checks each answer
 * against state the test plants first: system properties, package manager features, secure and
 * global settings, a content provider, window attributes, the clipboard and the package signature.
 * The notch checks take a maker name, and each maker reads a different source, so the test flips
 * one source at a time and expects only that maker's answer to change. Results that depend on the
 * host machine, such as /proc/cpuinfo, are computed from the same file, so the test holds on any
 * machine.
 */
package com.netease.l10.platformsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

/** The platform queries and actions Unity calls on PlatformSDK. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
    private Activity activity;

    /** A provider of another app that answers two rows. */
    public static class RowsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
            cursor.addRow(new Object[]{"a", "first"});
            cursor.addRow(new Object[]{"b", "second"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void start() {
        // The activity is rebuilt before each test, so window, clipboard and package state do not
        // carry over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void notchBranchesByMaker() {
        assertFalse(PlatformSDK.hasNotchInScreen(activity, "xiaomi"));
        // Setting ro.miui.notch to 1 is what turns the xiaomi answer true.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(PlatformSDK.hasNotchInScreen(activity, "xiaomi"));

        assertFalse(PlatformSDK.hasNotchInScreen(activity, "oppo"));
        // The oppo answer follows this package manager feature, not the property set next.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(PlatformSDK.hasNotchInScreen(activity, "oppo"));
        // The property holds two corners as left,top:right,bottom, and the size is right minus
        // left by bottom minus top: 702-378 gives 324 and 80-0 gives 80.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        assertArrayEquals(new int[]{324, 80}, PlatformSDK.getNotchSize(activity, "oppo"));

        // No maker helper or notch resource on this device.
        assertFalse(PlatformSDK.hasNotchInScreen(activity, "huawei"));
        assertFalse(PlatformSDK.hasNotchInScreen(activity, "vivo"));
        assertFalse(PlatformSDK.hasNotchInScreen(activity, "lenovo"));
        assertArrayEquals(new int[]{0, 0}, PlatformSDK.getNotchSize(activity, "huawei"));
        // The xiaomi notch property set above makes hasNotchInScreen true but gives no size, so
        // the size falls back to zeros.
        assertArrayEquals(new int[]{0, 0}, PlatformSDK.getNotchSize(activity, "xiaomi"));

        assertFalse(PlatformSDK.isHideNotchSwitchOpen(activity, "huawei"));
        // The huawei switch reads display_notch_status from Settings.Secure, while the xiaomi
        // switch reads force_black from Settings.Global.
        Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
        assertTrue(PlatformSDK.isHideNotchSwitchOpen(activity, "huawei"));
        Settings.Global.putInt(activity.getContentResolver(), "force_black", 1);
        assertTrue(PlatformSDK.isHideNotchSwitchOpen(activity, "xiaomi"));

        // A screen without a cutout.
        assertFalse(PlatformSDK.hasCutout(activity));
        // With no cutout both arrays come back empty rather than null.
        assertEquals(0, PlatformSDK.getSafeInsets(activity).length);
        assertEquals(0, PlatformSDK.getBoundingRects(activity).length);
    }

    @Test
    public void deviceInfo() throws Exception {
        int statusBar = PlatformSDK.getStatusBarHeight(activity);
        assertTrue(statusBar > 0);
        // The generic dimen lookup, given default -1, must return the same height, and an unknown
        // integer name returns the default.
        assertEquals(statusBar, PlatformSDK.getInternalResourcesDimensionPixelSizeValue(-1, "status_bar_height", "dimen", "android"));
        assertEquals(-1, PlatformSDK.getInternalResourcesIntValue(-1, "no_such_value", "integer", "android"));

        ShadowSystemProperties.override("ro.chipname", "TestChip 9");
        assertEquals("TestChip 9", PlatformSDK.getSystemProperty("ro.chipname"));
        String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        // getCPUInfo returns the file's lines, each ending in a newline, so a file without a
        // trailing newline gets one appended and an empty file gives an empty string.
        assertEquals(cpuinfo.isEmpty() ? "" : cpuinfo.endsWith("\n") ? cpuinfo : cpuinfo + "\n", PlatformSDK.getCPUInfo());
        String[] cpu = PlatformSDK.getCPUName();
        // When /proc/cpuinfo has no hardware line, the CPU name falls back to the ro.chipname
        // property and is returned together with the key it came from; otherwise the file is named
        // as the source.
        if (!cpuinfo.toLowerCase().contains("hardware")) {
            assertArrayEquals(new String[]{"TestChip 9", "ro.chipname"}, cpu);
        } else {
            assertEquals("/proc/cpuinfo", cpu[1]);
        }
        // ro.chipname is already one of the keys consulted above, and adding it again returns
        // false.
        assertFalse(PlatformSDK.addCPUIndentifyKey("ro.chipname"));
    }

    @Test
    public void actionsOnTheActivity() throws Exception {
        // Registers RowsProvider under the authority used in the URI below, so the query resolves
        // to it.
        Robolectric.buildContentProvider(RowsProvider.class).create("com.example.rows");
        // The value column of the last of the two rows, second, is the expected answer.
        assertEquals("second", PlatformSDK.GetDataFromContentProvider(activity, "content://com.example.rows/all", "value"));

        // A brightness of 5 is clamped to the window maximum of 1; the change is applied on the
        // main thread, hence the idle before reading it.
        PlatformSDK.SetScreenBrightness(activity, 5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        PlatformSDK.RestoreScreenBrightness(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // -1 is the window's no-override value, so restoring hands brightness back to the system
        // setting.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        PlatformSDK.SetClipboardText(activity, "room 42");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText());

        Signature cert = new Signature("308201");
        // The package's signatures are replaced with this one certificate, and the expected hash
        // is the Base64 of its SHA digest, computed the same way here.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{cert};
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert.toByteArray()), Base64.DEFAULT);
        assertEquals(expected, PlatformSDK.GetPackageKeyHash(activity));
    }
}
