/*
 * Drives a living room under Robolectric and checks the floating window, the chat list, the
 * one-line ticker, the gift rows, the viewer count and image loading. Each room test first calls
 * openRoom, which binds the service through the base class and waits until the open-live
 * controller's canStart turns false. The test then pushes messages with server.push and polls with
 * waitFor until the controllers have reacted on the main looper. Controllers are looked up by key
 * in the service's live helper. touch and tap feed MotionEvents to the float window at
 * window-local positions, with the screen position derived from the window's layout params.
 */
package com.netease.ccrlsdk.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.gift.model.GiftModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;
import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import app.image.FaceImageHelper;
import app.image.ImageLoaderHelper;
import app.image.ImageLoaderManager;
import app.live.roomopen.RoomOpenLiveController;
import app.live.sdk.image.callback.ImageLoadCallback;
import app.model.Flag;
import app.room.chat.image.CenteredImageSpan;
import app.room.chat.model.ChatMessage;
import app.sdk.resource.AppResHelper;
import app.tortemex.chat.RoomChatController;
import app.tortemex.core.RoomViewerController;
import app.tortemex.state.ToggleFlag;
import app.tortemex.view.FloatWindowView;
import lib.live.core.gift.GiftCache;

/** The living room's float window, chat, gifts, viewer count and images, pushed by the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest extends LiveRoomTestBase {
    /** The room living, as LiveRoomTest brings it up. */
    private RoomOpenLiveController openRoom() throws Exception {
        // Once canStart is false the room is live, and only then are controllers and the window
        // ready for the checks below.
        bindRoom();
        RoomOpenLiveController room = (RoomOpenLiveController) controller("roomcontrollers.RoomOpenLiveController");
        waitFor(() -> !room.canStart);
        return room;
    }

    /**
     * The key must match the one the live helper registers, and callers cast the result, so a key
     * that maps to another type fails with a ClassCastException.
     */
    private Object controller(String key) {
        return service.get().liveHelper.getController(key);
    }

    private RoomChatController chat() {
        // The chat controller is registered under this key.
        return (RoomChatController) controller("roomcontrollers.RoomMsgController");
    }

    private String image(int w, int h, String rgb) {
        // For example image(24, 24, "ff0000") gives baseUrl + "/images/24x24/ff0000.png", the path
        // that later checks look for in http.received.
        return http.baseUrl() + "/images/" + w + "x" + h + "/" + rgb + ".png";
    }

    /**
     * Arguments alternate between key and value after a fixed "result": 0, so ok("msg", x) gives
     * {"result":0,"msg":x}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String
     * key throws ClassCastException.
     */
    private static JSONObject ok(Object... keyValues) throws Exception {
        JSONObject json = new JSONObject().put("result", 0);
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    /**
     * Each text becomes one JSON object holding the text and the fixed sender "Ann", in the order
     * given.
     */
    private static JSONArray chatLines(String... texts) throws Exception {
        JSONArray lines = new JSONArray();
        for (String text : texts) {
            lines.put(new JSONObject().put("4", text).put("197", "Ann"));
        }
        return lines;
    }

    /**
     * saleid is the id that pushed gift messages carry, so a gift put into GiftCache under it can
     * be resolved to its name and icon.
     */
    private static GiftModel gift(int saleid, String game, int giftId, String name, String picUrl) {
        GiftModel gift = new GiftModel();
        gift.saleid = saleid;
        gift.gametype = game;
        gift.gift_id = giftId;
        gift.name = name;
        gift.picUrl = picUrl;
        return gift;
    }

    /** A touch at (x, y) in the window, whose left top stands at the window's params on the screen. */
    private static void touch(FloatWindowView window, int action, float x, float y, long down) {
        // The raw (screen) position adds the window's params to x and y, and setLocation then sets
        // the view-local position back to x and y, so the window sees both coordinates as a real
        // touch would carry them.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                x + FloatWindowView.layoutParams.x, y + FloatWindowView.layoutParams.y, 0);
        event.setLocation(x, y);
        window.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, and idle then runs whatever the touch
        // posted to the main looper.
        event.recycle();
        idle();
    }

    private static void tap(FloatWindowView window, View target) {
        int[] at = new int[2];
        // getLocationInWindow fills the target's top-left corner, and the touch lands 2 px inside
        // it so it hits the target and not a neighbour.
        target.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share one down time and have no MOVE between them, so the window receives
        // them as a single tap.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, down);
        touch(window, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, down);
    }

    @Test
    public void floatWindowShowsHidesDocksAndOpensItsScreens() throws Exception {
        openRoom();
        // Kept so that the test can check later that hiding and showing reuse the same window
        // instead of building a new one.
        FloatWindowView window = AppResHelper.smallWindow;
        assertTrue(AppResHelper.isWindowShowing());
        // A ToggleFlag of false hides the window and true shows it again, and each post needs an
        // idle before the state changes.
        EventBus.getDefault().post(new ToggleFlag(false));
        idle();
        assertFalse(AppResHelper.isWindowShowing());
        EventBus.getDefault().post(new ToggleFlag(true));
        idle();
        assertTrue(AppResHelper.isWindowShowing());
        EventBus.getDefault().post(new Flag(true)); // the app went to the background
        idle();
        assertFalse(AppResHelper.isWindowShowing());
        EventBus.getDefault().post(new Flag(false));
        idle();
        assertTrue(AppResHelper.isWindowShowing());
        assertEquals(window, AppResHelper.smallWindow);

        // dragged to the left edge it docks half hidden, chat folded
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, 10, 10, down);
        // touch adds params.x back, so the raw x of this move is (10 - p - 5) + p = 5, dragging
        // the window to 5 px from the screen's left edge.
        touch(window, MotionEvent.ACTION_MOVE, 10 - FloatWindowView.layoutParams.x - 5, 10, down);
        // The raw x of the release is likewise 10 - p + p = 10, measured with p as the move left
        // it.
        touch(window, MotionEvent.ACTION_UP, 10 - FloatWindowView.layoutParams.x, 10, down);
        assertTrue(window.anchorCollapsed);
        assertFalse(window.enableChat);
        // Docked, the anchor's left margin is minus half its width, so an anchor 40 px wide would
        // sit at -20 with its left half off the screen.
        assertEquals(-FloatWindowView.ccAnchorW / 2, ((RelativeLayout.LayoutParams) window.ivAnchor.getLayoutParams()).leftMargin);
        assertEquals(FloatWindowView.ccAnchorW, FloatWindowView.layoutParams.width);

        // dragged away it opens again where it was let go
        down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, 10, 10, down);
        touch(window, MotionEvent.ACTION_MOVE, 110, 60, down);
        // params.x is read between MOVE and UP to check that the drag moved the window right of
        // the edge before the release settles it.
        int x = FloatWindowView.layoutParams.x;
        touch(window, MotionEvent.ACTION_UP, 110, 60, down);
        assertFalse(window.anchorCollapsed);
        assertTrue(window.enableChat);
        assertTrue(x > 0);
        // After undocking, the window's params are expected to equal the params that AppResHelper
        // keeps for the small window.
        assertEquals(AppResHelper.smallWindowParams, FloatWindowView.layoutParams);

        tap(window, window.ivAnchor); // anchor: the menu
        assertTrue(window.enableMenu);
        assertEquals(View.VISIBLE, window.rootMenu.getVisibility());
        tap(window, window.ivAnchor);
        assertFalse(window.enableMenu);
        tap(window, window.viewCC); // content: the chat list
        assertTrue(window.enableChatList);
        assertEquals(View.VISIBLE, window.chatList.getVisibility());
        // With the list open, the window's height becomes menuActionH.
        assertEquals(FloatWindowView.menuActionH, FloatWindowView.layoutParams.height);
        tap(window, window.ivAnchor); // the menu closes the open list, and a second tap closes the menu
        assertTrue(window.enableMenu);
        assertFalse(window.enableChatList);
        tap(window, window.ivAnchor);
        assertFalse(window.enableMenu);
        assertEquals(View.GONE, window.rootMenu.getVisibility());
        // btnFold toggles the chat list on its own, without going through the menu.
        window.btnFold.performClick();
        assertTrue(window.enableChatList);
        window.btnFold.performClick();
        assertFalse(window.enableChatList);

        window.btnAddFriend.performClick(); // the person button
        // Other activities may have been started earlier and queued ahead, so the loop discards
        // them until the person activity appears or the queue runs out.
        Intent person = shadowOf(app).getNextStartedActivity();
        while (person != null && !LivePersonActivity.class.getName().equals(person.getComponent().getClassName())) {
            person = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(person);
        assertEquals("from_float_window", person.getStringExtra("from"));
    }
    @Test
    public void chatAndGiftsPushedByTheServerReachTheListAndTheTicker() throws Exception {
        openRoom();
        // The gift has to be in the cache before the gift message with saleid 7 arrives, so that
        // its name and icon can be found.
        GiftCache.put(gift(7, "l10", 3, "rose", image(24, 24, "ff0000")));
        RoomChatController chat = chat();
        int before = chat.messageAdapter.getCount(); // the share row
        // Four pushes follow, and the order of the types array below is the order in which they
        // are expected to reach the list.
        server.push(515, -32751, ok("msg", chatLines("hi [emts]1[/emts]")));
        server.push(-24520, 4, ok("fromnick", "Bob", "saleid", 7, "num", 2, "combo", 3));
        server.push(535, -32767, ok("msgList", new JSONArray().put(new JSONObject().put("4", "gg")
                .put("7", new JSONObject().put("nickname", "Cat").put("server", "s1").toString()))));
        server.push(535, -32766, ok("data", new JSONObject().put("msgs", new JSONArray().put(new JSONObject()
                .put("display", 1).put("from_nick", "Dan").put("game", "l10").put("gift_id", 3).put("num", 1)))));
        // Delivery is asynchronous, so the test polls until all four rows are in before it reads
        // them by index.
        waitFor(() -> chat.messageAdapter.getCount() == before + 4);
        int[] types = {ChatMessage.TYPE_TEXT, ChatMessage.TYPE_GIFT, ChatMessage.TYPE_SYSTEM, ChatMessage.TYPE_GIFT};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], chat.messageAdapter.getMessageAt(before + i).type);
        }

        // the emoji is drawn as an image over its code
        Spanned body = chat.messageAdapter.getMessageAt(before).body.spannable;
        // Exactly one image span is expected, and its start and end must cover the emoji code
        // itself.
        CenteredImageSpan[] faces = body.getSpans(0, body.length(), CenteredImageSpan.class);
        assertEquals(1, faces.length);
        assertEquals("[emts]1[/emts]", body.subSequence(body.getSpanStart(faces[0]), body.getSpanEnd(faces[0])).toString());

        // the list shows the gift with its icon loaded from the image host
        AppResHelper.smallWindow.btnFold.performClick();
        ListView list = chat.chatListView;
        View row = chat.messageAdapter.getView(before + 1, null, list);
        // The test first waits for the request to reach the image host, and then for the span's
        // drawable to become the loaded BitmapDrawable.
        waitFor(() -> !http.received("/images/24x24/ff0000.png").isEmpty());
        Spanned gift = (Spanned) ((TextView) row.findViewById(R.id.tv_message)).getText();
        waitFor(() -> gift.getSpans(0, gift.length(), CenteredImageSpan.class)[0].getDrawable() instanceof BitmapDrawable);
        assertTrue(gift.toString().contains("rose"));

        // the ticker, with the list folded, shows the last message
        AppResHelper.smallWindow.btnFold.performClick();
        server.push(515, -32751, ok("msg", chatLines("last one")));
        waitFor(() -> chat.messageAdapter.getCount() == before + 5);
        // 600 ms of looper time lets the switcher move on to the newest message.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ChatMessage last = chat.messageAdapter.getMessageAt(before + 4);
        assertEquals(last, chat.singleChatSwitcher.currentItem);
        assertTrue(((TextView) chat.singleChatSwitcher.getCurrentView()).getText().toString().contains("last one"));
    }

    @Test
    public void shieldSwitchDropsChatButNotGiftsAndTheListKeepsTheLast200() throws Exception {
        openRoom();
        RoomChatController chat = chat();
        int before = chat.messageAdapter.getCount();
        // With the shield switch on, text and system messages are expected to be dropped while the
        // gift still gets through, so only one row is added.
        OnlineAppConfig.setDBValue("shield_all_danmu", "1");
        server.push(515, -32751, ok("msg", chatLines("shielded")));
        server.push(535, -32767, ok("msgList", new JSONArray().put(new JSONObject().put("4", "gg")
                .put("7", new JSONObject().put("nickname", "Cat").toString()))));
        server.push(-24520, 4, ok("fromnick", "Bob", "saleid", 8, "num", 1));
        waitFor(() -> chat.messageAdapter.getCount() == before + 1);
        // The short sleep and idle give any late message time to land, so the count check would
        // catch a shielded message that slipped through.
        Thread.sleep(100);
        idle();
        assertEquals(before + 1, chat.messageAdapter.getCount());
        assertEquals(ChatMessage.TYPE_GIFT, chat.messageAdapter.getMessageAt(before).type);

        OnlineAppConfig.setDBValue("shield_all_danmu", "0");
        // If before is the single share row, the list holds 1 + 1 + 210 = 212 rows, trimming to
        // 200 drops 12 (the share row, the gift and m0 to m9), and m10 comes first.
        String[] lines = new String[210];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "m" + i;
        }
        server.push(515, -32751, ok("msg", chatLines(lines)));
        // Polling on the last row until it shows m209 waits for the whole batch, since it is
        // applied asynchronously.
        waitFor(() -> chat.messageAdapter.getMessageAt(chat.messageAdapter.getCount() - 1).getDisplayText().toString().contains("m209"));
        assertEquals(200, chat.messageAdapter.getCount());
        assertTrue(chat.messageAdapter.getMessageAt(0).body.spannable.toString().contains("m10"));
    }

    @Test
    public void tickerScrollsALongLineAndAsksForTheNextAtItsEnd() throws Exception {
        openRoom();
        RoomChatController chat = chat();
        // The phrase repeated ten times is wider than the ticker, so the line has to scroll.
        server.push(515, -32751, ok("msg", chatLines("a line too long for the ticker ".repeat(10))));
        // Either the switcher scrolling or a pending handler message with what 2 shows that the
        // line has reached the ticker.
        waitFor(() -> chat.singleChatSwitcher.isScrolling() || chat.handler.hasMessages(2));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        LivingToolSingleChatTextView line = (LivingToolSingleChatTextView) chat.singleChatSwitcher.getCurrentView();
        // Robolectric's ViewAnimator shows the child without its in-animation: run it as the real one does
        line.startAnimation(chat.singleChatSwitcher.getInAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // end is how far the text overflows the ticker's inner width. For example, text 900 px
        // wide in a 300 px switcher with 10 px of padding on each side gives end = 620.
        int end = line.textWidth - (chat.singleChatSwitcher.getMeasuredWidth() - line.getPaddingLeft() - line.getPaddingRight());
        assertTrue(end > 0);
        // Right after the in-animation the line has not scrolled yet, since scrolling starts only
        // after the delay.
        assertEquals(0, line.getScrollX());

        // 2 px every 20 ms after half a second, up to the end of the text
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(line.getScrollX() > 0 && line.getScrollX() < end);
        // 1000 steps of 20 ms cap the wait at 20 s of looper time.
        for (int i = 0; i < 1000 && line.getScrollX() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(line.getScrollX() >= end);
        assertTrue(chat.handler.hasMessages(2)); // the marquee's end asks for the next line
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // 500 ms more keeps the scroll within one 2 px step of end, so the marquee stops at the
        // end of the text.
        assertTrue(line.getScrollX() >= end && line.getScrollX() < end + 2);
    }

    @Test
    public void shareRowCopiesTheRoomLink() throws Exception {
        openRoom();
        RoomChatController chat = chat();
        // The share row is the first row of the list, as added when the room opens.
        assertEquals(ChatMessage.TYPE_SHARE, chat.messageAdapter.getMessageAt(0).type);
        View row = chat.messageAdapter.getView(0, null, chat.chatListView);
        row.findViewById(R.id.tv_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = LiveInfoManager.getInstance().liveUrl;
        // A null live URL is expected to be copied as an empty string.
        assertEquals(link == null ? "" : link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.ccrlsdk_tip_copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerCountFollowsTheServer() throws Exception {
        openRoom();
        TextView count = AppResHelper.smallWindow.findViewById(R.id.tv_viewer_num);
        // A count under the threshold is shown as the plain number, 9999.
        server.push(6144, 10, ok("data", new JSONObject().put("usercount", 9999)));
        waitFor(() -> "9999".equals(count.getText().toString()));
        server.push(6144, 59, ok("data", new JSONObject().put("usercount", 12345)));
        // 12345 is shown as 1.2w and 99999 rounds up to 10.0w, so the value is scaled and rounded
        // to one decimal.
        waitFor(() -> "1.2w".equals(count.getText().toString()));
        assertEquals("10.0w", RoomViewerController.formatCount("99999"));
    }

    @Test
    public void imagesLoadFromTheImageHost() throws Exception {
        Bitmap[] loaded = new Bitmap[1];
        // Only onLoadingComplete is overridden, so loaded stays null on failure and waitFor would
        // time out.
        ImageLoaderManager.loadImage(image(30, 20, "0000ff"), new ImageLoadCallback() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                loaded[0] = bitmap;
            }
        });
        waitFor(() -> loaded[0] != null);
        assertEquals(30, loaded[0].getWidth());
        // The URL's "0000ff" with full alpha is 0xff0000ff, and (3, 3) lies inside the 30x20
        // image.
        assertEquals(0xff0000ff, loaded[0].getPixel(3, 3));

        ImageView plain = new ImageView(app);
        FaceImageHelper.displayPlain(image(16, 16, "00ff00"), plain);
        waitFor(() -> plain.getDrawable() instanceof BitmapDrawable);
        ImageView missing = new ImageView(app); // a failed load shows the default image
        // This path is expected to fail to load, and the view should then fall back to the default
        // image resource.
        FaceImageHelper.displayPlain(http.baseUrl() + "/images/none.png", missing);
        waitFor(() -> missing.getDrawable() != null);
        assertEquals(R.drawable.default_image, shadowOf(missing.getDrawable()).getCreatedFromResId());

        ImageView face = new ImageView(app); // a face key by the face host, a bundled one by name
        // The face key is fetched under the face host's /face/ path.
        FaceImageHelper.displayFace(app, face, "20x20/ff0000.png", 2);
        waitFor(() -> face.getDrawable() instanceof BitmapDrawable && !http.received("/face/20x20/ff0000.png").isEmpty());
        ImageView bundled = new ImageView(app);
        // Key "0" with type 0 is expected to be drawn from a bundled resource right away, so no
        // waitFor is used.
        FaceImageHelper.displayFace(app, bundled, "0", 0);
        assertNotNull(bundled.getDrawable());

        ImageView round = new ImageView(app);
        ImageLoaderHelper.displayImage2(image(40, 40, "ff0000"), round, 0, R.drawable.ccrlsdk_default_icon, 8, null);
        // The loaded image is expected to be wrapped in the library's RoundedDrawable, not in a
        // plain BitmapDrawable.
        waitFor(() -> round.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable);
    }
}
