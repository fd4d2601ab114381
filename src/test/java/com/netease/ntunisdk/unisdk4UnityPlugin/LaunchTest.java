/*
 * Starts FakeMainActivity, the launch gate, under three conditions and checks where it goes.
 * Before each test RECORD_AUDIO and CAMERA are declared dangerous in the package manager, so the
 * gate treats them as runtime permissions. On a first launch it requests both with code 100 and
 * marks "permission_dialog_been_shown" in the "data" preferences. After a partial denial it shows
 * a dialog naming only the denied ones, whose positive button starts AndroidPlugin and finishes
 * the gate. With the permissions already granted, or with the flag already set, it starts
 * AndroidPlugin without asking.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch gate: the first launch asks for permissions, a denial shows the dialog, later launches go on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The order matters: assertArrayEquals compares this array with the requested list element by
     * element.
     */
    private static final String[] DANGEROUS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** The device's protection levels of the permissions that the manifest asks for. */
    @Before
    public void declareDangerousPermissions() {
        for (String name : DANGEROUS) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            // The dangerous protection level is what puts these permissions among those needing a
            // runtime request.
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    @Test
    public void firstLaunchAsksOnceAndListsTheDeniedPermissions() {
        FakeMainActivity activity = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // onRequestPermissionsResult is called below with this same code of 100.
        assertEquals(100, request.requestCode);
        assertArrayEquals(DANGEROUS, request.requestedPermissions);
        // The flag is written at request time, before any answer arrives, so a later launch skips
        // the request even if this one is never answered.
        assertTrue(activity.getSharedPreferences("data", 0).getBoolean("permission_dialog_been_shown", false));
        // The request opens the system's permission screen as an activity; taking it off the queue
        // lets the later null check see only what the gate itself starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen

        activity.onRequestPermissionsResult(100, DANGEROUS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Microphone") && !message.contains("Camera"));
        // While the dialog is showing, the game has not been started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AndroidPlugin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsGoStraightToTheGame() {
        // Granted before setup, so the gate must make no request and start the game at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DANGEROUS);
        FakeMainActivity activity = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(AndroidPlugin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchStartsTheGameWithoutAsking() {
        // commit() writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putBoolean("permission_dialog_been_shown", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launched with the launcher's MAIN intent, as when it is opened from the home screen.
        FakeMainActivity activity = Robolectric.buildActivity(FakeMainActivity.class, launcher).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidPlugin.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
