/*
 * Receives the finished ImageTextSpannable once all of its images have loaded, stores it as the
 * message's gift text and shows it in the TextView given at construction.
 */
package app.room.chat.adapter;

import android.widget.TextView;

import app.room.chat.model.ChatMessage;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.listener.OnSpanReadyListener;

public class MessageTextListener implements OnSpanReadyListener {
    public MessageTextListener(ChatAdapter chatAdapter, ChatMessage chatMessage, TextView textView) {
        message = chatMessage;
        textView1 = textView;

    }

    public final TextView textView1;
    public final ChatMessage message;

    @Override
    public void onSpanReady(ImageTextSpannable span) {
        if (span != null) {
            // Skips the reassignment and redraw when the message already holds this same span.
            if (message.giftText != span) {
                message.giftText = span;
                textView1.setText(span);
            }
        }
    }
}
