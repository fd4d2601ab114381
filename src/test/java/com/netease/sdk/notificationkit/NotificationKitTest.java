/*
 * Tests NotificationKitManager's progress notification. initNotification must run first, and it
 * asks for POST_NOTIFICATIONS. After that, each registered NotificationListener is polled for a
 * JSON status with code, size and bytes. The manager posts a notification whose id is the hashCode
 * of the config name. Unregistering ends polling with a final "Download finished" notification. A
 * delete broadcast that carries the name cancels that name's notification. The test waits with
 * real sleeps, because the polling does not run on the test thread.
 */
package com.netease.sdk.notificationkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.SdkU3d;
import com.netease.sdk.notificationkit.common.Constant;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

/** The download progress notification: init, progress, finish, and the user's swipe-away. */
@RunWith(RobolectricTestRunner.class)
public class NotificationKitTest {
    /** A download whose state the test sets. */
    static class Download implements NotificationListener {
        /**
         * The fields are volatile because the manager reads them while the test writes them; the
         * test sets code to 1 before each finish.
         */
        volatile int code;
        volatile long bytes;
        /**
         * Size defaults to 1000, so 250 bytes gives the 25.0% checked below.
         */
        volatile long size = 1000;

        @Override
        public JSONObject onReceiveData() {
            try {
                // Builds a fresh object on every poll from the current field values.
                return new JSONObject().put("code", code).put("size", size).put("bytes", bytes);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so a
        // failed assertion still shows something readable.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void showsProgressThenFinishAndSwipeCancels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationKitManager kit = NotificationKitManager.getInstance();
        kit.initNotification(activity);
        // initNotification makes the runtime request; the shadow records it without showing any
        // dialog.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Android 13+ refuses an undeclared permission without asking.
        assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));

        SdkU3d.getInst().setPropStr(Constant.NOTIFICATION_PROGRESS_TITLE, "Patch 2"); // the framework of the game activity
        Download download = new Download();
        download.bytes = 250;
        // The name "patch" becomes the notification id through its hashCode, which is how the
        // lookup below finds it.
        NotificationConfig config = new NotificationConfig(Constant.SPEED_AVG, 50, "patch");
        kit.registerNotificationBarListener(config, download);
        // Gives the poller time for at least one cycle before the check.
        Thread.sleep(300);
        Notification shown = notifications.getNotification("patch".hashCode());
        assertEquals("Patch 2", text(shown, Notification.EXTRA_TITLE));
        // 250 of 1000 bytes gives "25.0%-1000B-". The part after the last dash varies, so only
        // this prefix is checked, and the full text is used as the failure message.
        assertTrue(text(shown, Notification.EXTRA_TEXT), text(shown, Notification.EXTRA_TEXT).startsWith("25.0%-1000B-"));
        // The title property is used up: after the first notification it reads back as empty.
        assertEquals("", SdkU3d.getInst().getPropStr(Constant.NOTIFICATION_PROGRESS_TITLE, null));

        download.code = 1;
        download.bytes = 1000;
        // code and bytes are set before unregistering, so the last poll sees 1000 of 1000 and the
        // final text is "100.0%-1000B" with nothing after it.
        kit.unregisterNotificationBarListener(config);
        // The final notification needs a longer wait than the first one did.
        Thread.sleep(1800);
        Notification done = notifications.getNotification("patch".hashCode());
        assertEquals("Download finished", text(done, Notification.EXTRA_TITLE));
        assertEquals("100.0%-1000B", text(done, Notification.EXTRA_TEXT));

        // A second download that the user swipes away.
        Download other = new Download();
        kit.registerNotificationBarListener(new NotificationConfig(Constant.SPEED_INSTANT, 50, "voice"), other);
        Thread.sleep(200);
        // The delete intent carries the config name under a key equal to its own action; the name,
        // not the id, picks the notification to cancel.
        activity.sendBroadcast(new Intent(Constant.ACTION_NOTIFICATION_DEL).putExtra(Constant.ACTION_NOTIFICATION_DEL, "voice"));
        // Delivers the broadcast to the kit's receiver on the main looper, then waits before
        // checking that the notification is gone.
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        assertNull(notifications.getNotification("voice".hashCode()));

        // An empty download (0 of 0 bytes) still gets its final notification.
        Download empty = new Download();
        // Size 0 with code 1 still gives "0.0%-0B", and registering then unregistering at once
        // still produces the final notification.
        empty.size = 0;
        empty.code = 1;
        NotificationConfig emptyConfig = new NotificationConfig(Constant.SPEED_AVG, 50, "empty");
        kit.registerNotificationBarListener(emptyConfig, empty);
        kit.unregisterNotificationBarListener(emptyConfig);
        Thread.sleep(1800);
        assertEquals("0.0%-0B", text(notifications.getNotification("empty".hashCode()), Notification.EXTRA_TEXT));
    }
}
