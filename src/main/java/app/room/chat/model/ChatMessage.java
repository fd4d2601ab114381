/*
 * Chat entry whose type decides which field holds its display text: giftText for gifts,
 * body.spannable for text and messageText for system messages.
 */
package app.room.chat.model;

import android.text.Spanned;

import app.room.chat.model.text.MessageBody;

public class ChatMessage {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_SYSTEM = 4;
    public static final int TYPE_SHARE = 16;
    /**
     * One more than the largest type value (16), because ChatAdapter uses type values directly as
     * view type ids.
     */
    public static final int TYPE_COUNT = 17;

    public String label;
    public int type;
    public String sender;
    public MessageBody body;

    public Spanned giftText;
    public Spanned messageText;
    public Spanned extraText;
    public Spanned badge;

    public Spanned getDisplayText() {
        if (type == TYPE_GIFT) {
            return giftText;
        } else if (type == TYPE_TEXT) {
            // Text messages must have a non-null body here.
            return body.spannable;
        } else if (type == TYPE_SYSTEM) {
            return messageText;
        }
        // Share messages and any other types have no spanned display text.
        return null;
    }
}
