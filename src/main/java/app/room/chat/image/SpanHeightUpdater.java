/*
 * Runnable posted by bindView that records the bound TextView's line count in the spannable. When
 * the text wraps onto more than one line, it sets 2.5 dp of spacing on every CenteredImageSpan in
 * the spannable.
 */
package app.room.chat.image;

import android.widget.TextView;

import app.manager.AppContext;
import app.sdk.resource.AppResHelper;

public class SpanHeightUpdater implements Runnable {
    public final ImageTextSpannable owner;

    public SpanHeightUpdater(ImageTextSpannable imageTextSpannable) {
        this.owner = imageTextSpannable;
    }

    @Override
    public void run() {
        TextView tv = ImageTextSpannable.getTextView(owner);
        // If the view is gone, lineCount stays 0, so the next bindView posts the check again.
        if (tv != null) {
            ImageTextSpannable.setLineCount(owner, tv.getLineCount());
            if (ImageTextSpannable.getLineCount(owner) > 1) {
                CenteredImageSpan[] spans = owner.getSpans(0, owner.length(), CenteredImageSpan.class);
                for (CenteredImageSpan span : spans) {
                    span.spacing = AppResHelper.dpToPx(AppContext.getApplication(), 2.5f);
                }
            }
        }
    }
}
