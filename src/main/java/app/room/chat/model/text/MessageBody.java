package app.room.chat.model.text;

import android.text.SpannableString;

import java.util.ArrayList;

public class MessageBody {
    /**
     * Starts empty rather than null, so setText on a fresh body gets a string.
     */
    public String text = "";
    public SpannableString spannable;

    public MessageBody() {
        new ArrayList<>();
    }
}
