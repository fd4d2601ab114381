/*
 * Holds a message's plain text, empty by default, and its image-text spannable.
 */
package app.room.chat.model.text;

import app.room.chat.image.ImageTextSpannable;

import java.util.ArrayList;

public class MessageBody {
    public String text = "";
    public ImageTextSpannable spannable;

    public MessageBody() {
        new ArrayList<>();
    }
}
