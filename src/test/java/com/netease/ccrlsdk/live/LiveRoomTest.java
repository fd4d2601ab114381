/*
 * Tests the record-live room under Robolectric, from the service bind through the live engine, the
 * server messages, the toolbar, restarts and the end screen. openRoom binds the service, takes the
 * open-live controller, checks that its view is bound and waits for the server to log a "513/22 "
 * request. Most tests then wait for canStart to turn false before acting. Engine internals are
 * read by reflection through field, and publisherError posts an error onto the engine's own thread
 * before idling the main looper. Looper time is advanced with idleFor, while the wall-clock 30 s
 * window is moved by setting lastRestartTime directly.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.netease.cc.newlive.capture.ScreenCapture;
import com.netease.cc.newlive.ccliveengine.LiveEngine;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import org.greenrobot.eventbus.EventBus;
import app.live.event.TitleChangedEvent;
import app.network.NetworkStateEvent;
import app.sdk.resource.AppResHelper;
import server.tcp.LiveRoomHandlers;

import com.netease.ccrlsdk.live.model.LiveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.live.roomopen.RoomOpenLiveController;
import sdk.record.app.live.core.ScreenRecorder;
import server.http.LiveRoomEndpoints;

/** The live room from its service bind: engine start, server told, toolbar, stop, restarts. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends LiveRoomTestBase {
    private RoomOpenLiveController openRoom() throws Exception {
        bindRoom();
        RoomOpenLiveController room = (RoomOpenLiveController) service.get().liveHelper
                .getController("roomcontrollers.RoomOpenLiveController");
        assertTrue(room.viewBound);
        // The trailing space in the prefix keeps it from matching longer codes such as 513/220.
        waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("513/22 ")));
        return room;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, so an inherited
        // field throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static LiveEngine engineOf(RoomOpenLiveController room) throws Exception {
        return (LiveEngine) field(room.mMagicEngine, "engine");
    }

    private static LiveItem itemOf(RoomOpenLiveController room) throws Exception {
        return (LiveItem) field(engineOf(room), "liveItem");
    }

    /** The publisher reports an error on the engine thread, as the native stream does. */
    private static void publisherError(RoomOpenLiveController room, int code) throws Exception {
        LiveEngine engine = engineOf(room);
        // onError runs on the engine thread, and the 50 ms sleep gives it time to post its
        // follow-up before idle drains the main looper.
        engine.post(() -> engine.onError(code, 0, 0, null));
        Thread.sleep(50);
        idle();
    }

    private String text(int id) {
        return app.getString(id);
    }

    private void assertEndScreen() {
        // Other activities may be queued ahead of the end screen, so the loop skips them until
        // LiveEndActivity appears or the queue is empty.
        Intent end = shadowOf(app).getNextStartedActivity();
        while (end != null && !LiveEndActivity.class.getName().equals(end.getComponent().getClassName())) {
            end = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(end);
    }

    @Test
    public void openRoomStartsTheLiveAndTellsTheServer() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        // Seven controllers are expected to be registered once the room is live.
        assertEquals(7, service.get().liveHelper.controllers.size());
        assertTrue(AppResHelper.isWindowShowing());
        assertEquals(LiveStatus.LIVING, room.liveStatus);
        assertTrue(room.pushUrl.startsWith("rtmp://"));
        assertEquals(room.pushUrl, LiveRoomHandlers.living.get(2)); // the anchor's channel that onOpenRoom names
        assertEquals(text(R.string.ccrlsdk_tip_start_live_success), ShadowToast.getTextOfLatestToast());
        assertTrue(room.mMagicEngine.isLiveStreaming());
        // The engine's reported stream rate is expected to equal the upload bitrate in the live
        // item's stats.
        assertEquals(itemOf(room).liveStats.uploadBitrate, room.mMagicEngine.getStreamVbr());
    }

    @Test
    public void toolbarMutesAndPausesTheCapture() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        LiveItem item = itemOf(room);
        // The capture is read by reflection so that the test can check whether it is showing the
        // privacy picture.
        ScreenCapture capture = (ScreenCapture) field(engineOf(room), "capture");

        room.btnMic.performClick();
        // Muting reaches the live config asynchronously, so the test polls rather than asserting
        // right after the click.
        waitFor(() -> item.liveConfig.isMuteAudio());
        assertEquals(View.VISIBLE, room.imgMicOffTip.getVisibility());
        assertEquals(text(R.string.ccrlsdk_tip_mic_close), ShadowToast.getTextOfLatestToast());
        room.btnMic.performClick();
        waitFor(() -> !item.liveConfig.isMuteAudio());

        room.btnLivePause.performClick(); // pausing shows the privacy picture and closes the mic
        waitFor(capture::isShowingPrivacy);
        waitFor(() -> item.liveConfig.isMuteAudio());
        assertEquals(View.VISIBLE, room.tvLiveTip.getVisibility());
        assertEquals(text(R.string.ccrlsdk_tip_live_pause), ShadowToast.getTextOfLatestToast());
        room.btnLivePause.performClick();
        waitFor(() -> !capture.isShowingPrivacy() && !item.liveConfig.isMuteAudio());
        assertEquals(View.GONE, room.tvLiveTip.getVisibility());
    }

    @Test
    public void toolbarStopAsksFirstThenEndsOnTheEndScreen() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        game.pause().resume(); // the game is the top activity again
        room.btnLiveOff.performClick();
        idle();
        // While the close dialog asks, the float window is expected to be hidden.
        assertTrue(room.closeDialog.isShowing());
        assertFalse(AppResHelper.isWindowShowing());
        room.closeDialog.positiveButton.performClick(); // cancel
        idle();
        assertTrue(AppResHelper.isWindowShowing());
        assertTrue(room.mMagicEngine.isLiveStreaming());

        room.btnLiveOff.performClick();
        room.closeDialog.negativeButton.performClick(); // confirm
        // Confirming is expected to send an empty videoaddress to the server, empty the living
        // map, drop the engine and the media projection, unbind the service and open the end
        // screen.
        waitFor(() -> server.received.stream().anyMatch(r -> r.contains("\"videoaddress\":\"\"")));
        waitFor(() -> LiveRoomHandlers.living.isEmpty());
        assertNull(room.mMagicEngine);
        assertNull(ScreenRecorder.instance.mediaProjection);
        assertEquals(LiveStatus.LIVING_STOP, room.liveStatus);
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(CCRecordLiveService.serviceConnection));
        assertEndScreen();
    }

    @Test
    public void networkLossStopsAndEndsIfStillOfflineAfterThirtySeconds() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        // An event with code -2 is expected to stop the stream at once.
        EventBus.getDefault().post(new NetworkStateEvent(-2));
        waitFor(() -> !room.mMagicEngine.isLiveStreaming());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check at 30 s still sees the device offline and ends the
        // live.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> room.finished);
        assertEquals(text(R.string.ccrlsdk_text_live_error), room.tvLiveTip.getText().toString());
    }

    @Test
    public void revokedProjectionEndsTheLive() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        // onStop is looked up as a public method and invoked as the system would call it when the
        // projection is revoked.
        projectionCallback.getClass().getMethod("onStop").invoke(projectionCallback);
        waitFor(() -> room.finished);
        assertEquals(text(R.string.ccrlsdk_text_live_error), room.tvLiveTip.getText().toString());
    }

    @Test
    public void publisherErrorsRestartEveryThreeSecondsThenEndAfterThirty() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        LiveItem item = itemOf(room);

        publisherError(room, -4003);
        // After error -4003 the item is expected to be in either of the two stop states.
        waitFor(() -> item.status == LiveItem.StreamStatus.STOP_STREAM || item.status == LiveItem.StreamStatus.STOP_LIVE);
        // 2900 ms is just short of the 3 s retry, and the next 200 ms take it past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(room.mMagicEngine.isLiveStreaming());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // restart at 3 s
        waitFor(() -> room.mMagicEngine.isLiveStreaming());
        // Only the one 513/22 request from openRoom is expected, so a restart does not ask the
        // server again.
        assertEquals(1, server.received.stream().filter(r -> r.startsWith("513/22")).count());

        // errors that keep coming hold the restart back (each re-arms the 3 s retry)
        publisherError(room, -4005);
        // The second error at 2 s moves the retry to 5 s, so at 4 s the stream is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        publisherError(room, -4005);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(room.mMagicEngine.isLiveStreaming());
        // the 30 s window is measured on the wall clock, which Robolectric does not drive
        room.lastRestartTime = System.currentTimeMillis() - 30001;
        publisherError(room, -4005);
        waitFor(() -> room.finished);
        assertEquals(text(R.string.ccrlsdk_text_live_error), room.tvLiveTip.getText().toString());
        waitFor(() -> LiveRoomHandlers.living.isEmpty()); // the server is told the live stopped
        // Once the live has ended, the mic button is expected to be disabled while isRecording
        // stays true.
        assertFalse(room.btnMic.isEnabled());
        assertTrue(LiveInfoManager.getInstance().isRecording);
    }

    @Test
    public void backgroundStopsForegroundRecoversTitleAndDurationReachTheEngine() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        List<Long> totals = new ArrayList<>();
        // Clearing the durations and adding a fresh listener means totals only receives values
        // from this test.
        LiveInfoManager.getInstance().durations.clear();
        LiveInfoManager.getInstance().listeners.add(totals::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        game.pause().stop(); // the game goes to the background
        waitFor(() -> !room.mMagicEngine.isLiveStreaming());
        waitFor(() -> !totals.isEmpty());
        // Five seconds of looper time passed before the game went to the background, so the
        // reported total must be at least 5.
        assertTrue(totals.get(0) >= 5);

        game.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> room.mMagicEngine.isLiveStreaming());

        // The title is stored first, and then the event is posted so that the engine reads the new
        // value.
        LiveInfoManager.getInstance().setLiveTitle("new title");
        EventBus.getDefault().post(new TitleChangedEvent());
        LiveItem item = itemOf(room);
        waitFor(() -> "new title".equals(item.liveInfo.title));
    }

    @Test
    public void coverGoesToTheServerAtStartAndEveryFiveMinutes() throws Exception {
        // The user token request must have happened once before the room opens.
        waitFor(() -> http.received("/jwt/token").size() == 1); // logged in, with the user token got over TCP
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        waitFor(() -> http.received("/updatecover").size() == 1);
        waitFor(() -> LiveRoomEndpoints.coversOf(http).containsKey(uid)); // a JPEG, signed with the anchor's user token
        // 299 s plus 1 s straddles the five-minute period, and the sleep lets any early upload
        // show before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        Thread.sleep(100);
        assertEquals(1, http.received("/updatecover").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> http.received("/updatecover").size() == 2);

        // merging, with neither frame in time: the timeout sends no empty cover
        engineOf(room).getPictureProcessor().setFrameSource(null);
        room.mMagicEngine.enableMergeCover(true, (short) 1);
        room.mMagicEngine.reqUpdateLiveCover();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        // The count stays at 2, so the timeout did not send a cover.
        assertEquals(2, http.received("/updatecover").size());
    }

    @Test
    public void savePictureWritesTheFrameBesideTheMergePictureAsAJpeg() throws Exception {
        RoomOpenLiveController room = openRoom();
        waitFor(() -> !room.canStart);
        LiveItem item = itemOf(room);
        File file = new File(app.getCacheDir(), "shot.jpg");
        String[] saved = new String[1];
        // A 40x30 bitmap is passed in, yet the file's size is expected to come from the live
        // item's video size.
        room.mMagicEngine.savePicture(file, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), (short) 1, path -> saved[0] = path);
        waitFor(() -> saved[0] != null);
        assertEquals(file.toString(), saved[0]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0], bounds);
        // a portrait frame: the merge picture goes beside it, doubling the width
        assertEquals(2 * item.videoWidth, bounds.outWidth);
        assertEquals(item.videoHeight, bounds.outHeight);
        byte[] head = java.nio.file.Files.readAllBytes(file.toPath());
        // The first two bytes FF D8 are the JPEG start-of-image marker.
        assertEquals(0xffd8, ((head[0] & 0xff) << 8) | (head[1] & 0xff));
    }

    @Test
    public void startFailuresBeforeLivingToastByCode() {
        // The controller is built without the service, since only its handler and the static
        // failure handler are needed.
        RoomOpenLiveController room = new RoomOpenLiveController();
        int[] codes = {417, 403, 419, 400, 500, 12, 420, 257, 7, 0};
        int[] texts = {R.string.ccrlsdk_text_live_not_enough, R.string.ccrlsdk_text_live_black, R.string.ccrlsdk_text_live_less_than_18,
                R.string.ccrlsdk_text_live_invalid, R.string.ccrlsdk_text_live_server_error, R.string.ccrlsdk_title_un_validate,
                R.string.ccrlsdk_text_live_no_real_name, R.string.ccrlsdk_tip_start_live_failed_257};
        // The first eight codes map by index to texts. Code 7 falls past the texts array and gets
        // the message with the code formatted in, and code 0 gets the plain failure text.
        for (int i = 0; i < codes.length; i++) {
            RoomOpenLiveController.handleStartLiveFail(room, Message.obtain(room.mainHandler, 2, codes[i]));
            String expected = i < texts.length ? text(texts[i])
                    : codes[i] == 0 ? text(R.string.ccrlsdk_tip_start_live_failed)
                    : app.getString(R.string.ccrlsdk_tip_start_live_failed_with_code, codes[i]);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            // Each failure is expected to post a message with what 4. It is removed so that the
            // next iteration checks for a new one.
            assertTrue(room.mainHandler.hasMessages(4));
            room.mainHandler.removeMessages(4);
        }
    }

    @Test
    public void serverRefusalsEndOnTheEndScreen() throws Exception {
        // Channel 2 is barred with 403 before the room opens, so the start is refused.
        LiveRoomHandlers.barredChannels.put(2, 403);
        RoomOpenLiveController room = openRoom();
        waitFor(() -> room.finished);
        assertTrue(LiveRoomHandlers.living.isEmpty());
        assertEndScreen();
        // The success toast must not have been shown for a refused start.
        assertNotEquals(text(R.string.ccrlsdk_tip_start_live_success), ShadowToast.getTextOfLatestToast());
    }
}
