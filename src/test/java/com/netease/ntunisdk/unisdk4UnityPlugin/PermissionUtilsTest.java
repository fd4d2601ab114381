/*
 * Drives PermissionUtils on a Robolectric activity. A multi-permission request adds a fragment
 * tagged "520520", and that fragment starts the system permission screen. The test then hands the
 * user's answer back through the fragment's onRequestPermissionsResult and checks three things:
 * the order of the callbacks, that the fragment is removed, and the granted state. The same test
 * checks the app-details settings intent and the label fallback. A second test shows that a
 * pending fragment is still there after the activity is recreated.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The permission API Unity calls: queries, requests through PermissionFragment, settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    @Test
    public void requestsSeveralAndReportsEachResult() {
        // Robolectric grants nothing by default, so both queries start out false on this fresh
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertFalse(PermissionUtils.HasUserAuthorizedPermission(activity, Manifest.permission.CAMERA));
        assertFalse(PermissionUtils.ShouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA));

        // Collects callback output in call order: one entry per permission first, then one summary
        // entry with the count.
        final List<String> results = new ArrayList<String>();
        PermissionUtils.RequestUserPermissions(activity, asked, new PermissionUtils.IMultiPermissionGrantCallback() {
            @Override
            public void onPermissionGrantedResult(String permission, int result) {
                results.add(permission + "=" + result);
            }

            @Override
            public void onMultiPermissionGrantedResult(String[] permissions, int[] grantResults) {
                results.add("all " + permissions.length);
            }
        });
        // Commits the fragment that RequestUserPermissions added; without this the fragment is not
        // attached and no permission activity has been started yet.
        activity.getFragmentManager().executePendingTransactions();
        // The fragment asks through the system's permission screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(asked, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // The user allows the camera and refuses the microphone.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("520520");
        // Replays the system's answer with the fragment's own request code; in the expected string
        // GRANTED shows as 0 and DENIED as -1.
        fragment.onRequestPermissionsResult(PermissionFragment.REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Flushes the fragment's removal so the lookup by tag below returns null.
        activity.getFragmentManager().executePendingTransactions();

        assertEquals("[android.permission.CAMERA=0, android.permission.RECORD_AUDIO=-1, all 2]", results.toString());
        assertTrue(PermissionUtils.HasUserAuthorizedPermission(activity, Manifest.permission.CAMERA));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("520520"));

        PermissionUtils.ShowAppDetailSettings(activity);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the test application's package name.
        assertEquals("package:com.netease.l10", settings.getDataString());
        // A permission name with no label yields the name itself.
        assertEquals("com.example.NO_SUCH", PermissionUtils.GetPermissionLabel(activity, "com.example.NO_SUCH"));
    }

    @Test
    public void pendingRequestOutlivesARotation() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // A no-op single-permission callback; only whether the fragment is present matters here.
        PermissionUtils.RequestUserPermission(controller.get(), Manifest.permission.CAMERA, (permission, result) -> { });
        controller.get().getFragmentManager().executePendingTransactions();
        // Destroys the activity and builds a new one; the fragment is found again under the same
        // tag, so the pending request is not lost with the old activity.
        controller.recreate();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("520520"));
    }
}
