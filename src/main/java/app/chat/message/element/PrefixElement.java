/*
 * Adds a fixed text segment, such as a separator, give word or gift name, to the display string,
 * and colors its range when a non-empty color is set.
 */
package app.chat.message.element;

import app.chat.message.element.base.ChatElement;
import app.room.chat.image.ImageTextSpannable;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;

import android.support.v4.util.Pair;

public class PrefixElement extends ChatElement {
    public String color;
    public String text;

    public PrefixElement(String text) {
        this.text = text;
    }

    @Override
    public ImageTextSpannable applySpans(ImageTextSpannable span) {
        // A range not found or an empty color returns the span unchanged.
        Pair<Integer, Integer> range = super.getRange(span);
        if (range.first < 0 || !StringUtils.isNotEmpty(this.color)) {
            return span;
        }
        return AppResHelper.setColorSpan(span, range.first, range.second, this.color);
    }

    @Override
    public String toText() {
        return this.text;
    }

    @Override
    public boolean isSpannable() {
        return true;
    }
}
