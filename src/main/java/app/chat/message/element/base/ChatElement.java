/*
 * Default ChatElementRule implementation. Subclasses override only the hooks they need, and
 * getRange locates their text inside the built spannable.
 */
package app.chat.message.element.base;

import android.text.TextUtils;
import android.support.v4.util.Pair;

import app.chat.message.ChatMessageBuilder;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.ChatMessage;

/**
 * Base of the chat elements: no text, no spans, the raw text left as it is.
 */
public abstract class ChatElement implements ChatElementRule {
    public ChatMessageBuilder owner;
    public String tag;

    /**
     * The element's own part of the line; only used when isSpannable().
     */
    public String toText() {
        return "";
    }

    /**
     * Where toText() stands in the span, as [start, end); (-1, -1) when it is empty or absent.
     */
    public Pair<Integer, Integer> getRange(ImageTextSpannable span) {
        String text = toText();
        // indexOf finds the first occurrence, so when the same text appears earlier in the line
        // the range points there. For example, text "ab" in "xxab" gives (2, 4).
        int start = TextUtils.isEmpty(text) || span == null ? -1 : span.toString().indexOf(text);
        return new Pair<>(start, start < 0 ? -1 : start + text.length());
    }

    @Override
    public void bind(ChatMessage msg) {
    }

    /**
     * Returning the input unchanged passes the raw text on to the next element as it came in.
     */
    @Override
    public String rewrite(String text) {
        return text;
    }

    @Override
    public boolean isSpannable() {
        return false;
    }

    @Override
    public ImageTextSpannable applySpans(ImageTextSpannable span) {
        return span;
    }
}
