/*
 * Adapts UIL's ImageLoadingListener to ImageLoadCallback by forwarding each event with the same
 * uri and view, adding an optional warning log on failure.
 */
package app.live.sdk.image.display.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.cc.common.log.CLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.live.sdk.image.callback.ImageLoadCallback;

/**
 * Hands UIL's listener calls to an ImageLoadCallback.
 */
public class ImageLoadingListenerWrapper implements ImageLoadingListener {
    public final ImageLoadingConfig config;
    /**
     * Must be non-null, since every event calls it without a check.
     */
    public final ImageLoadCallback callback;

    public ImageLoadingListenerWrapper(ImageLoadingConfig config, ImageLoadCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        callback.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A null config logs nothing; logging runs before the callback, so the warning is written
        // even if the callback throws.
        if (config != null && config.logFailure) {
            // A null failReason prints as "null" instead of a failure type.
            CLog.w("ImageLoader", "load " + imageUri + " failed: " + (failReason != null ? failReason.getType() : null));
        }
        // The FailReason stops here, since ImageLoadCallback.onLoadingFailed takes only the uri
        // and view.
        callback.onLoadingFailed(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        callback.onLoadingComplete(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        callback.onLoadingCancelled(imageUri, view);
    }
}
