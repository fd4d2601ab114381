/*
 * Applies a finished image-text span to the single-chat switcher, but only while the switcher
 * still shows the message this listener was made for.
 */
package app.tortemex.view;

import app.room.chat.model.ChatMessage;
import app.room.chat.model.listener.OnSpanReadyListener;
import app.room.chat.image.ImageTextSpannable;

import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextSwitcher;

/** Same as SwitcherChatListener: shows a ready span only if its message is still current. */
public class SwitcherChatListenerAlt implements OnSpanReadyListener {
    public SwitcherChatListenerAlt(LivingToolSingleChatTextSwitcher switcher, ChatMessage chatRoom) {
        this.switcher = switcher;
        this.chatRoom = chatRoom;
    }

    @Override
    public void onSpanReady(ImageTextSpannable spannable) {
        // The identity check with == ignores a span that arrives after the switcher has moved to a
        // different message.
        if (chatRoom == LivingToolSingleChatTextSwitcher.getCurrentItem(switcher)) {
            switcher.setCurrentText(spannable);
        }
    }

    public final LivingToolSingleChatTextSwitcher switcher;
    public final ChatMessage chatRoom;
}
