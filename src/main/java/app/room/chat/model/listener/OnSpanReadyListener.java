/*
 * Callback that ImageTextSpannable.setImageSpan invokes once no image URLs remain pending.
 */
package app.room.chat.model.listener;

import app.room.chat.image.ImageTextSpannable;

public interface OnSpanReadyListener {
    void onSpanReady(ImageTextSpannable span);
}
