/*
 * Runs AndroidPlugin as the game activity, then sends this package the push client's broadcasts as
 * the push service would. First comes a new token, which RemotePushClientReceiver is expected to
 * log under its TAG; then comes a message, which must appear as a notification. The notification's
 * content intent must open AndroidPlugin and carry the message, readable through
 * NotifyMessage.getFrom. That intent is finally delivered to the running game with newIntent.
 */
package com.netease.ntunisdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Remote push: the push service's token and messages reach the receiver; a tap returns to the game. */
@RunWith(RobolectricTestRunner.class)
public class RemotePushClientReceiverTest {
    @Test
    public void messagesShowInFrontAndTheirTapReachesTheGame() {
        Context app = RuntimeEnvironment.getApplication();
        // This is set before the activity is built, so the folder the app reads for native
        // libraries is the test JVM's library path.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        ActivityController<AndroidPlugin> game = Robolectric.buildActivity(AndroidPlugin.class).setup();
        // Runs whatever the activity posted during setup before any broadcast arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // The push service hands the device token over once it runs.
        app.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_TOKEN).setPackage(app.getPackageName())
                .putExtra(PushClientReceiver.EXTRA_TOKEN, PushManager.getToken()));
        // Broadcasts are delivered on the main looper, so it is idled after each send before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is expected to log exactly "token:" followed by the token it was handed.
        assertTrue(ShadowLog.getLogsForTag(RemotePushClientReceiver.TAG).stream()
                .anyMatch(log -> log.msg.equals("token:" + PushManager.getToken())));

        app.sendBroadcast(new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushClientReceiver.EXTRA_TITLE, "Event").putExtra(PushClientReceiver.EXTRA_MSG, "The festival starts"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("The festival starts", shown.extras.getString(Notification.EXTRA_TEXT));

        // The tap target is read from the PendingIntent's saved intent without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AndroidPlugin.class.getName(), tap.getComponent().getClassName());
        assertEquals("The festival starts", NotifyMessage.getFrom(tap).msg);
        // Hands the tap to the running activity as a new intent; nothing is asserted afterwards,
        // so this step only checks that handling it does not throw.
        game.newIntent(tap);
    }
}
