/*
 * Drives the live-room chat panel: a message list plus a single-line switcher that shows the
 * newest message. onRefresh builds the adapter from RoomShareController's message list and
 * subscribes five TCP broadcasts, which ChatTcpHandler routes back to the handle methods;
 * onDestroy cancels them. Each handle method turns JSON into ChatMessage objects and posts them as
 * message 1 to the main-thread handler, which calls addPublicMessage. Depending on the floating
 * window's chat settings, addPublicMessage then scrolls the list or queues pendingMessage for the
 * switcher.
 */
package app.tortemex.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.cc.gift.model.GiftModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextSwitcher;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ChatLiveGameIconInterpreter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.live.core.gift.GiftCache;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;
import app.tortemex.core.RoomShareController;
import app.tortemex.room.StatefulController;
import app.room.chat.adapter.ChatAdapter;
import app.room.chat.model.ChatMessage;
import app.chat.message.GameChatUtils;
import app.tortemex.view.FloatWindowView;

public class RoomChatController extends StatefulController {
    
    /**
     * Created in onRefresh and null until then; ChatMessageHandler drops incoming messages while
     * it is null.
     */
    public ChatAdapter messageAdapter;
    /**
     * Also serves as the guard in onViewCreated, so views are looked up and bound only once.
     */
    public LivingToolSingleChatTextSwitcher singleChatSwitcher;
    public ListView chatListView;
    
    /**
     * Message waiting to be shown in singleChatSwitcher; it is set by addPublicMessage or
     * setActive and consumed by handler message 2.
     */
    public ChatMessage pendingMessage;
    /**
     * Message last put into singleChatSwitcher; it is compared by identity with pendingMessage so
     * the same object is not shown twice.
     */
    public ChatMessage lastMessage;
    
    /**
     * Bound to the main looper, so TCP callbacks that post here change the adapter and views on
     * the main thread.
     */
    public Handler handler;
    
    public TcpResponseHandler tcpHandler;
    
    /**
     * The handlers are created here so that enqueueMessage and the TCP subscriptions can use them
     * before any view exists.
     */
    public RoomChatController() {
        new ArrayList<>();
        pendingMessage = null;
        lastMessage = null;
        new LinkedBlockingQueue<>();
        handler = new ChatMessageHandler(this, Looper.getMainLooper());
        tcpHandler = new ChatTcpHandler(this);
    }
    
    @Override
    public void onViewCreated(View view) {
        if (singleChatSwitcher == null) {
            singleChatSwitcher = (LivingToolSingleChatTextSwitcher) view.findViewById(R.id.switcher_toolbar_single_chat);
            chatListView = (ListView) view.findViewById(R.id.listview_toolbar_chat);
            // messageAdapter is null here if onRefresh has not run yet; onRefresh attaches it to
            // the list later.
            chatListView.setAdapter(messageAdapter);
            
            singleChatSwitcher.setOnMarqueeCompleteListener(new MarqueeCompleteListener(this));
        }
    }
    
    /**
     * Posts the message as message 1 so it is added on the main thread through addPublicMessage.
     */
    public void enqueueMessage(ChatMessage message) {
        Message.obtain(handler, 1, message).sendToTarget();
    }
    
    @Override
    public void onRefresh() {
        // Each refresh replaces the adapter; share is cast and used without a null check, so
        // RoomShareController must be registered before this runs.
        messageAdapter = new ChatAdapter();
        
        RoomShareController share = (RoomShareController) findController("roomcontrollers.RoomShareController");
        messageAdapter.messages = share.getMessageList();
        // The list view exists only after onViewCreated; if that has already run, the new adapter
        // is attached here.
        if (chatListView != null) {
            chatListView.setAdapter(messageAdapter);
        }
        
        // 订阅tcp
        TcpHelper.getInstance().recvBroadcast("TAG_CHAT_MSG_BC", (short) 515, (short) -32751, true,
                tcpHandler);
        // Each tag is registered with the sid and cid pair that ChatTcpHandler checks before
        // dispatching, so the two places must change together.
        TcpHelper.getInstance().recvBroadcast("TAG_GIFT_MSG_MERGE_BC", (short) -24377, (short) 1, true,
                tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_GIFT_MSG_BC", (short) -24520, (short) 4, true,
                tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_LIVE_GAME_MSG_BC", (short) 535, (short) -32767, true,
                tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_LIVE_GAME_GIFT_MSG_BC", (short) 535, (short) -32766, true,
                tcpHandler);
    }
    
    @Override
    public void onDestroy() {
        ChatPauseHelper.setPaused(true);
        
        // These are the five tags registered in onRefresh; any new subscription needs a matching
        // cancel here.
        TcpHelper.getInstance().cancel("TAG_CHAT_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_GIFT_MSG_MERGE_BC");
        TcpHelper.getInstance().cancel("TAG_GIFT_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_LIVE_GAME_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_LIVE_GAME_GIFT_MSG_BC");
        
        // Drops queued message 1 and message 2 items, including delayed switches, so none of them
        // reach the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * On activation, scrolls the list to the last item. On deactivation, queues the last message
     * that is not a share entry for the single-line switcher and shows it at once.
     */
    @Override
    public void setActive(boolean toActive) {
        if (messageAdapter != null) {
            int itemsCount = messageAdapter.messages.size();
            // Example: 5 messages give lastPosition 4, and an empty list gives -1, which the
            // deactivate branch skips through its lastPosition >= 0 check.
            int lastPosition = itemsCount - 1;
            
            if (toActive) {
                if (chatListView.getSelectedItemPosition() != lastPosition)
                    chatListView.setSelection(lastPosition);
            }
            else {
                if (lastPosition >= 0) {
                    ChatMessage msg = (ChatMessage) chatListView.getAdapter().getItem(lastPosition);
                    if (msg != null && msg.type != ChatMessage.TYPE_SHARE) {
                        pendingMessage = msg;
                        scheduleSwitch(true);
                    }
                }
            }
        }
    }
    
    /**
     * Handles live-game chat broadcasts. Each msgList item with a non-empty "7" field is parsed as
     * extras JSON and combined with the text in "4" into a system ChatMessage, which is posted as
     * message 1. Items without extras are skipped, and a parse failure in one item is logged
     * without stopping the rest.
     */
    public final void handleMsgList(JsonData jsonData) {
        if (jsonData.success()) {
            JSONArray msgList = jsonData.mJsonData.optJSONArray("msgList");
            if (msgList == null || msgList.length() == 0) {
                return;
            }
            
            for (int i = 0; i < msgList.length(); i++) {
                JSONObject itemJson = msgList.optJSONObject(i);
                if (itemJson != null) {
                    String extrasStr = itemJson.optString("7");
                    if (!StringUtils.isEmpty(extrasStr)) {
                        try {
                            // Line breaks are removed entirely here, whereas handleChatMessage
                            // replaces them with a space.
                            String msgTxt = itemJson.optString("4", "").replaceAll("\r\n", "");
                            JSONObject extras = new JSONObject(extrasStr);
                            String nickName = extras.optString("nickname", "");
                            String server = extras.optString("server", "");
                            int vipChat = extras.optInt("vip_chat_type") == 1 ? 1 : 0;
                            // show_type 1 takes priority and gives HIDE; otherwise vipChat 1 gives
                            // VIP, and anything else gives NORMAL. Example: show_type 0 with
                            // vip_chat_type 1 gives VIP.
                            ChatLiveGameIconInterpreter.LiveGameIconType showType = extras.optInt("show_type", 0) == 1
                                    ? ChatLiveGameIconInterpreter.LiveGameIconType.HIDE
                                    : vipChat != 0 ? ChatLiveGameIconInterpreter.LiveGameIconType.VIP
                                    : ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL;
                            
                            ChatMessage msg = new ChatMessage();
                            msg.type = ChatMessage.TYPE_SYSTEM;
                            msg.messageText = GameChatUtils.buildGameMessage(nickName, server, msgTxt, showType, false);
                            
                            Message.obtain(handler, 1, msg).sendToTarget();
                            
                        }
                        catch (Exception e) {
                            CLog.e("TAG_ROOM_MSG", e);
                        }
                    }
                }
            }
        }
        else {
            CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
        }
    }
    
    /**
     * Handles live-game gift broadcasts. Each entry in data.msgs with display equal to 1 becomes a
     * gift ChatMessage, built from the sender, server and gift fields and posted as message 1. A
     * missing data object or msgs array ends the call quietly.
     */
    public final void handleLiveGameGift(JsonData jsonData) {
        
        if (jsonData.success()) {
            
            JSONObject data = jsonData.mJsonData.optJSONObject("data");
            if (data == null) {
                return;
            }
            
            JSONArray giftList = data.optJSONArray("msgs");
            if (giftList == null) {
                return;
            }
            
            new ArrayList<>();
            for (int i = 0, len = giftList.length(); i < len; i++) {
                JSONObject giftJson = giftList.optJSONObject(i);
                if (giftJson == null) {
                    continue;
                }
                
                if (1 != giftJson.optInt("display")) {
                    continue;
                }
                
                ChatMessage msg = new ChatMessage();
                String from = giftJson.optString("from_nick");
                // Names longer than 14 characters are passed to StringUtils.truncate with 13; a
                // 14-character name is kept as it is.
                if (from.length() > 14) {
                    from = StringUtils.truncate(from, 13);
                }
                String server = giftJson.optString("from_server");
                String gameType = giftJson.optString("game");
                
                GiftMessageModel model = new GiftMessageModel();
                model.saleId = giftJson.optInt("gift_id");
                model.giftName = giftJson.optString("gift_name");
                model.giftNum = giftJson.optInt("num");
                
                // The gift image is looked up in GiftCache under a key joined from the game type,
                // "_" and the sale id.
                String key = StringUtils.join(new String[] { gameType, "_", String.valueOf(model.saleId) });
                Map<String, GiftModel> gifts = GiftCache.gifts;
                GiftModel gift = null;
                if (gifts != null) {
                    gift = gifts.get(key);
                }
                // If the cache is null or has no entry for the key, giftPic stays unset and the
                // message is still posted.
                if (gift != null) {
                    model.giftPic = gift.picUrl;
                }
                
                msg.type = ChatMessage.TYPE_GIFT;
                // Unlike handleMsgList, only HIDE or NORMAL is chosen here: show_type 1 gives
                // HIDE, and any other value gives NORMAL.
                int showType = giftJson.optInt("show_type", 0);
                msg.giftText = GameChatUtils.buildGiftMessage(from, server, model, true,
                        showType == 1 ? ChatLiveGameIconInterpreter.LiveGameIconType.HIDE
                        : ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL, false);
                
                Message.obtain(handler, 1, msg).sendToTarget();
            }
        }
        else {
            CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
        }
    }
    
    /**
     * Removes any queued message 2 first, then posts one either at once with a Boolean obj or
     * after 500 ms with none.
     */
    public final void scheduleSwitch(boolean immediately) {
        handler.removeMessages(2);
        if (immediately) {
            Message.obtain(handler, 2, false).sendToTarget();
        }
        else {
            handler.sendEmptyMessageDelayed(2, 500);
        }
    }
    
    // 添加弹幕
    public final void addPublicMessage(ChatMessage message) {
        // Runs on the main thread from handler message 1. It refreshes RoomShareController if
        // present and appends the message to the adapter, then acts only when a floating window
        // exists. With its chat list enabled, it scrolls to the end. With only single-line chat
        // enabled, it sets pendingMessage and schedules a delayed switch. Otherwise it just stores
        // pendingMessage.
        Log.i("TAG_ROOM_MSG", "addPublicMessage ==> " + message, false);
        RoomShareController share = (RoomShareController) findController("roomcontrollers.RoomShareController");
        if (share != null) {
            share.refresh();
        }
        messageAdapter.addMessage(message);
        FloatWindowView currentOverlay = AppResHelper.smallWindow;
        if (currentOverlay != null) {
            if (!currentOverlay.enableChatList) {
                if (!currentOverlay.enableChat) {
                    this.pendingMessage = message;
                }
                else {
                    // While the switcher is scrolling, no switch is scheduled; the
                    // marquee-complete listener posts one when scrolling ends and picks up this
                    // pendingMessage.
                    boolean sleep = !singleChatSwitcher.isScrolling();
                    this.pendingMessage = message;
                    if (sleep) {
                        scheduleSwitch(false);
                    }
                }
            }
            else {
                chatListView.setSelection(messageAdapter.messages.size() + 1);
            }
        }
    }
    
    /**
     * Handles room chat broadcasts. Each object in the msg array becomes a text ChatMessage: label
     * from "129", sender from "197", and badges from the JSON in "99" and "42" when that JSON is
     * valid. Its body is built by GameChatUtils.buildGameChat, and the message is posted as
     * message 1.
     */
    public final void handleChatMessage(JsonData jsonData, boolean unreliable) {
        String msgTxt;
        if (jsonData.success()) {
            JSONArray chatMessages = jsonData.mJsonData.optJSONArray("msg");
            if (chatMessages != null) {
                
                for (int j = 0; j < chatMessages.length(); j++) {
                    String extraMessage;
                    JSONObject cm = chatMessages.optJSONObject(j);
                    if (cm != null) {
                        String level = cm.optString("129");
                        String anonyNick = cm.optString("197");
                        msgTxt = cm.optString("4");
                        String emotionSet = cm.optString("5");
                        // Each CRLF pair becomes a single space, so multi-line text stays on one
                        // line.
                        msgTxt = msgTxt.replaceAll("\r\n", " ");
                        
                        ChatMessage msg = new ChatMessage();
                        msg.label = level;
                        msg.sender = anonyNick;
                        
                        String gameDataStr = cm.optString("99");
                        JSONObject gameData = null;
                        if (StringUtils.isValidJson(gameDataStr)) {
                            gameData = StringUtils.parseJson(gameDataStr);
                        }
                        if (gameData != null) {
                            GameChatUtils.applyGameBadge(gameData, msg);
                        }
                        
                        String rDataStr = cm.optString("42");
                        if (StringUtils.isValidJson(rDataStr)) {
                            GameChatUtils.applyTypeBadge(StringUtils.parseJson(rDataStr), msg);
                        }
                        
                        String data = cm.optString("37");
                        String set = cm.optString("38");
                        // Valid JSON in "37" selects the first placeholder; otherwise, if a badge
                        // helper set extraText, the second placeholder is used; otherwise the
                        // plain text is used.
                        if (StringUtils.isValidJson(data)) {
                            extraMessage = "[自定义表情]";
                        }
                        else {
                            if (msg.extraText != null) {
                                extraMessage = "[官方表情]";
                            }
                            else {
                                extraMessage = msgTxt;
                            }
                        }
                        msg.type = ChatMessage.TYPE_TEXT;
                        msg.body = GameChatUtils.buildGameChat(msg, extraMessage);
                        
                        Message.obtain(handler, 1, msg).sendToTarget();
                    }
                }
            }
        }
        else {
            CLog.w("TAG_ROOM_MSG", "handleChatMessage error result = " + jsonData.optResultCode());
        }
    }
    
    // 处理礼物数据
    public final void handleGiftMessage(JsonData jsonData) {
        // GameChatUtils.parseGiftMessage turns the whole payload into one ChatMessage, which
        // enqueueMessage posts as message 1.
        if (jsonData.success()) {

            ChatMessage message = GameChatUtils.parseGiftMessage(jsonData.mJsonData, false);
            
            enqueueMessage(message);
        }
        else {
            CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
        }
    }
    
    // 处理礼物合并数据
    public final void handleGiftMerge(JsonData jsonData) {
        // Each item in data.bc_list is parsed into a ChatMessage and enqueued in list order; a
        // missing data object, or a missing or empty list, does nothing.
        if (jsonData.success()) {
            JSONObject data = jsonData.mJsonData.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray bcList = data.optJSONArray("bc_list");
            if (bcList != null && bcList.length() > 0) {
                for (int i = 0; i < bcList.length(); i++) {
                    JSONObject giftJson = bcList.optJSONObject(i);
                    ChatMessage message = GameChatUtils.parseGiftMessage(giftJson, false);
                    enqueueMessage(message);
                }
            }
        }
        else {
            CLog.w("TAG_ROOM_MSG", "handleGiftMsgMerge error result = " + jsonData.optResultCode());
        }
    }
    
}
