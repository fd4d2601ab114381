/*
 * Keeps the float window's chat messages and hint state across view recreation. Views are bound in
 * onViewCreated and dropped in onViewRemoved, while messageList, liveStarted and hasChat persist
 * until onDestroy. The hint shows only after the live has started, before any chat, and while the
 * chat line is visible; each state change calls updateHint to reapply that rule.
 */
package app.tortemex.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.event.ChatActionEvent;
import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.room.chat.model.ChatMessage;
import app.room.chat.model.text.MessageBody;
import app.sdk.resource.AppResHelper;
import app.tortemex.room.RoomController;
import app.tortemex.view.FloatWindowView;

/**
 * Share part of the float window: the chat list's messages, the share row (type 16) put on top
 * when the live starts, the "open live" hint shown until the first chat message, and the copy of
 * the room link (ChatActionEvent 1).
 */
public class RoomShareController extends RoomController {

    /**
     * Returned as is by getMessageList, so callers see and may change this same list.
     */
    public final List<ChatMessage> messageList = new ArrayList<>();
    public boolean liveStarted = false;
    public boolean hasChat = false;
    public View rootView;
    public View firstMsgView;
    public ListView chatList;

    @Override
    public void onStart() {
        LiveAppUtils.registerBus(this);
    }

    @Override
    public void onViewCreated(View contentView) {
        rootView = contentView;
        firstMsgView = contentView.findViewById(R.id.rl_first_msg);
        chatList = (ListView) contentView.findViewById(R.id.listview_toolbar_chat);
        updateHint();
    }

    @Override
    public void onViewRemoved(View contentView) {
        rootView = null;
        firstMsgView = null;
        chatList = null;
    }

    public List<ChatMessage> getMessageList() {
        return messageList;
    }

    /**
     * The live has started: the share row goes first in the list, once.
     */
    public void onLiveStarted() {
        // Guarded so a repeat call adds no second share row, though it still refreshes the hint.
        if (!liveStarted) {
            liveStarted = true;
            ChatMessage share = new ChatMessage();
            share.type = ChatMessage.TYPE_SHARE;
            share.body = new MessageBody();
            share.body.text = AppResHelper.getString2(R.string.ccrlsdk_text_share_live_room, getShareUrl());
            // Index 0 puts the share row above any messages already present.
            messageList.add(0, share);
            // Only a BaseAdapter is notified; with no list or with another adapter type, the row
            // waits in messageList.
            if (chatList != null && chatList.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) chatList.getAdapter()).notifyDataSetChanged();
            }
        }
        updateHint();
    }

    /**
     * Called for every new chat message; the open-live hint goes away with the first one.
     */
    public void refresh() {
        // hasChat is never reset in this class, so once set, the hint stays hidden for the life of
        // this controller.
        hasChat = true;
        updateHint();
    }

    private void updateHint() {
        FloatWindowView window = AppResHelper.smallWindow;
        // The hint shares the chat line, so it stays hidden while the menu or the list is open.
        boolean lineShown = window == null || (window.enableChat && !window.enableChatList && !window.enableMenu);
        if (firstMsgView != null) {
            firstMsgView.setVisibility(shouldShowOpenLiveMsg() && lineShown ? View.VISIBLE : View.GONE);
        }
    }

    public boolean shouldShowOpenLiveMsg() {
        return liveStarted && !hasChat;
    }

    /**
     * Whether (x, y), in the window's coordinates, falls on the share row's copy button.
     */
    public boolean isTouchInside(int x, int y) {
        // No bound view or an empty list means no hit.
        if (rootView == null || chatList == null || chatList.getChildCount() == 0) {
            return false;
        }
        // Checks the copy button inside the first visible child of the list.
        View copy = chatList.getChildAt(0).findViewById(R.id.tv_copy);
        if (copy == null) {
            return false;
        }
        int[] pos = new int[2];
        copy.getLocationInWindow(pos);
        // Same half-open test as AppResHelper.isPointInView: the right and bottom edges count as
        // outside.
        return x >= pos[0] && x < pos[0] + copy.getWidth() && y >= pos[1] && y < pos[1] + copy.getHeight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatActionEvent event) {
        // Only action 1 copies; with no clipboard service, neither the copy nor the toast happens.
        if (event.action == 1) {
            Context context = AppContext.getApplication();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("live", getShareUrl()));
                LiveAppUtils.showToastRes(context, R.string.ccrlsdk_tip_copy_success, Toast.LENGTH_SHORT);
            }
        }
    }

    private String getShareUrl() {
        String url = LiveInfoManager.getInstance().liveUrl;
        // A null live URL becomes an empty string, so the share text and the clipboard never get
        // "null".
        return url == null ? "" : url;
    }

    @Override
    public void onDestroy() {
        LiveAppUtils.unregisterBus(this);
        // Clears the messages but leaves liveStarted and hasChat as they were.
        messageList.clear();
    }
}
