/*
 * Base class for image load listeners; every step has an empty default so subclasses override only
 * the events they need, and failure carries no reason.
 */
package app.live.sdk.image.callback;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Result of an image load (UIL through ImageLoadingListenerWrapper); each step is optional.
 */
public abstract class ImageLoadCallback {
    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingFailed(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    public void onLoadingCancelled(String imageUri, View view) {
    }
}
