/*
 * Contract each chat element implements so the builder can run every element through the same four
 * steps.
 */
package app.chat.message.element.base;

import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.ChatMessage;

/**
 * One part of a chat line. ChatMessageBuilder runs bind, then rewrite over the raw text, then
 * concatenates the spannable parts and lets each apply its spans.
 */
public interface ChatElementRule {
    void bind(ChatMessage msg);

    /**
     * Receives the text as earlier elements left it and returns the text for the next one.
     */
    String rewrite(String text);

    boolean isSpannable();

    ImageTextSpannable applySpans(ImageTextSpannable span);
}
