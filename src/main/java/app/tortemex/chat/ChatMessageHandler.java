/*
 * Main-thread handler for RoomChatController. Message 1 adds the ChatMessage in obj through
 * addPublicMessage and is dropped while messageAdapter is still null. Message 2 shows
 * pendingMessage in the single-line switcher and records it as lastMessage.
 */
package app.tortemex.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.common.log.Log;

import app.room.chat.model.ChatMessage;

public class ChatMessageHandler extends Handler {
    public final RoomChatController roomChatController;

    public ChatMessageHandler(RoomChatController roomChatController, Looper mainLooper) {
        super(mainLooper);
        this.roomChatController = roomChatController;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                ChatMessage message = null;
                if (roomChatController.messageAdapter != null) {
                    message = (ChatMessage) msg.obj;
                    Log.d("TAG_ROOM_MSG", "refreshMsgAdapter  messageAdapter.refresh(message);", false);
                    roomChatController.addPublicMessage(message);
                    return;
                }
                return;
            case 2:
                // This is an identity check: the same ChatMessage object is shown only once, so
                // repeated switch requests do nothing until a different message becomes pending.
                if (roomChatController.pendingMessage != null && (
                        roomChatController.lastMessage == null || roomChatController.lastMessage != roomChatController.pendingMessage)) {
                    roomChatController.lastMessage = roomChatController.pendingMessage;
                    // A non-null obj comes from the immediate path of scheduleSwitch and uses
                    // setCurrentText; the delayed path and the marquee listener send no obj and
                    // use setText.
                    if (msg.obj != null) {
                        roomChatController.singleChatSwitcher.setCurrentText(roomChatController.lastMessage);
                        return;
                    } else {
                        roomChatController.singleChatSwitcher.setText(roomChatController.lastMessage);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }
}
