/*
 * Turns a raw chat string into a MessageBody by running its element rules in three passes, in the
 * order they were added. First each element binds to the source message, if there is one. Then
 * each rewrites the text in a chain. Last, the spannable string is built from the toText output of
 * the spannable elements, and every element applies its spans to it. Elements must be added
 * through addElement before build, because that is where owner and tag are set.
 */
package app.chat.message;

import app.chat.message.element.base.ChatElement;
import app.chat.message.element.base.ChatElementRule;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.ChatMessage;
import app.room.chat.model.text.MessageBody;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChatMessageBuilder {
    public String text;
    public ChatMessage source;
    public String tag;

    public List<ChatElementRule> elements = new ArrayList<>();

    public MessageBody result;

    public String prefix;

    /**
     * The after argument is stored as prefix; text and tag are stored unchanged and msg may be
     * null.
     */
    public static ChatMessageBuilder create(ChatMessage msg, @NotNull String text, String after, @NotNull String tag) {
        ChatMessageBuilder builder = new ChatMessageBuilder();
        builder.source = msg;
        builder.text = text;
        builder.prefix = after;
        builder.tag = tag;
        return builder;
    }

    public ChatMessageBuilder addElement(@NotNull ChatElementRule element) {
        // The cast means any ChatElementRule that is not a ChatElement fails here with a
        // ClassCastException.
        ChatElement e = (ChatElement) element;
        e.owner = this;
        e.tag = this.tag;
        this.elements.add(element);
        return this;
    }

    public MessageBody build() {
        result = new MessageBody();

        // Builders created with a null message skip binding, so values preset on elements, such as
        // a NameElement name, are kept as set.
        if (source != null) {
            for (ChatElementRule element : elements) {
                element.bind(source);
            }
        }

        // Each element receives the previous element's output, so an element sees the text only
        // after the elements added before it have rewritten it.
        for (ChatElementRule element : elements) {
            text = element.rewrite(text);
        }

        result.text = text + " ";

        StringBuilder sb = new StringBuilder("");

        // The display string is the concatenation of toText for each spannable element, in
        // insertion order; for example a name "Bob", a prefix ": " and a TextElement holding "hi"
        // give "Bob: hi ".
        for (ChatElementRule element : elements) {
            if (element.isSpannable()) {
                sb.append(((ChatElement) element).toText());
            }
        }

        String pureText = sb.toString();

        ImageTextSpannable spannable;

        if (prefix == null) {
            spannable = new ImageTextSpannable(pureText);
        } else {
            spannable = new ImageTextSpannable(pureText);
        }

        // Spans are laid over the concatenated string, and each element may return a replacement
        // spannable that the next element then receives.
        for (ChatElementRule element : elements) {
            spannable = element.applySpans(spannable);
        }

        result.spannable = spannable;
        return result;
    }
}
