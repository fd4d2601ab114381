/*
 * Captures the body text as it reaches this element in the rewrite chain, and emits it with a
 * trailing space into the display string.
 */
package app.chat.message.element;

import app.chat.message.element.base.ChatElement;

public class TextElement extends ChatElement {
    public String text;

    @Override
    public String rewrite(String text) {
        // Only the text seen at this element's position in the chain is stored; elements added
        // later can still rewrite the body, but that does not change this value.
        this.text = text;
        return text;
    }

    @Override
    public String toText() {
        return text + " ";
    }

    @Override
    public boolean isSpannable() {
        return true;
    }
}
