/*
 * Supplies the sender name segment of a chat line, always adds it to the display string, and
 * colors its range when a color is set.
 */
package app.chat.message.element;

import app.chat.message.element.base.ChatElement;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.ChatMessage;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

/**
 * 昵称
 */
public class NameElement extends ChatElement {
    public String name;
    public String color;

    @Override
    public void bind(@NonNull ChatMessage msg) {
        // Only an empty name is filled from the sender, so a name preset by the caller wins over
        // binding.
        if (TextUtils.isEmpty(this.name)) {
            this.name = msg.sender;
        }
    }

    @Override
    public String toText() {
        return this.name;
    }

    @Override
    public ImageTextSpannable applySpans(ImageTextSpannable span) {
        Pair<Integer, Integer> range = super.getRange(span);
        // Without a found range or a non-empty color, the span is returned uncolored.
        if (range.first < 0 || !StringUtils.isNotEmpty(this.color)) {
            return span;
        }
        return AppResHelper.setColorSpan(span, range.first, range.second, this.color);
    }

    @Override
    public String rewrite(String text) {
        // The name never changes the body text; it appears only through toText.
        return text;
    }

    @Override
    public boolean isSpannable() {
        return true;
    }
}
