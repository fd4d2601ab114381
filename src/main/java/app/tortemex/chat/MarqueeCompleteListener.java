/*
 * When the single-chat marquee finishes scrolling, it asks the controller's handler for a switch
 * (message 2) after 50 ms, so the next pending message can be shown.
 */
package app.tortemex.chat;

import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextView;

public class MarqueeCompleteListener implements LivingToolSingleChatTextView.OnMarqueeCompleteListener {
    public final RoomChatController roomChatController;

    public MarqueeCompleteListener(RoomChatController roomChatController) {
        this.roomChatController = roomChatController;
    }

    @Override
    public void onMarqueeComplete() {
        this.roomChatController.handler.sendEmptyMessageDelayed(2, 50);
    }
}
