/*
 * Routes the TCP broadcasts registered in RoomChatController.onRefresh to its parsing methods.
 * Each tag is handled only when its sid and cid match the pair it was registered with; otherwise
 * it is silently dropped. Plain chat and live-game messages are also suppressed while the online
 * config flag shield_all_danmu is true, but gift broadcasts are not. Unknown tags are logged as
 * warnings.
 */
package app.tortemex.chat;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class ChatTcpHandler extends TcpResponseHandler {
    public final RoomChatController roomChatController;

    public ChatTcpHandler(RoomChatController roomChatController) {
        this.roomChatController = roomChatController;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        CLog.d("TAG_ROOM_MSG", "mTcpRespHandler onResponse jsonData=" + jsonData);
        switch (tag) {
            case "TAG_LIVE_GAME_GIFT_MSG_BC":
                // Example: TAG_LIVE_GAME_GIFT_MSG_BC with sid 535 and cid -32766 reaches
                // handleLiveGameGift, while the same tag with cid -32767 returns without action.
                if (sid == 535 && cid == -32766) {
                    this.roomChatController.handleLiveGameGift(jsonData);
                    return;
                }
                return;
            case "TAG_LIVE_GAME_MSG_BC":
                // The shield flag is read on every broadcast, so a change to the online config
                // takes effect without subscribing again.
                if (sid == 535 && cid == -32767 && !OnlineAppConfig.getBooleanValue("shield_all_danmu", false)) {
                    this.roomChatController.handleMsgList(jsonData);
                    return;
                }
                return;
            case "TAG_GIFT_MSG_BC":
                if (sid == -24520 && cid == 4) {
                    this.roomChatController.handleGiftMessage(jsonData);
                    return;
                }
                return;
            case "TAG_CHAT_MSG_BC":
                if (sid == 515 && cid == -32751 && !OnlineAppConfig.getBooleanValue("shield_all_danmu", false)) {
                    this.roomChatController.handleChatMessage(jsonData, false);
                    return;
                }
                return;
            case "TAG_GIFT_MSG_MERGE_BC":
                if (sid == -24377 && cid == 1) {
                    this.roomChatController.handleGiftMerge(jsonData);
                    return;
                }
                return;
            default:
                CLog.w("TAG_ROOM_MSG", "mTcpRespHandler un handle tag+ " + tag);
                return;
        }
    }
}
