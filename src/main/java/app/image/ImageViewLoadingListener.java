/*
 * Callback that keeps a rounded ImageView showing its default drawable while a load starts, fails
 * or returns no bitmap. A loaded bitmap is shown through the same RoundedBitmapDisplayer.
 * displayImage2 creates one when a positive radius is given and the caller passed no callback.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.live.sdk.image.callback.ImageLoadCallback;

import com.netease.cc.utils.bitmap.ImageUtil;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public final class ImageViewLoadingListener extends ImageLoadCallback {

    public final ImageView imageView;
    public final RoundedBitmapDisplayer displayer;
    public final Drawable defaultDrawable;

    public ImageViewLoadingListener(ImageView imageView, Drawable defaultDrawable, RoundedBitmapDisplayer displayer) {
        this.imageView = imageView;
        this.defaultDrawable = defaultDrawable;
        this.displayer = displayer;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Uses the stored view and ignores the view argument.
        showDefaultImage(imageView, defaultDrawable);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view) {
        showDefaultImage(imageView, defaultDrawable);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null) {
            showDefaultImage(imageView, defaultDrawable);
        } else {
            ImageView imageView = this.imageView;
            // CENTER_CROP is set before displaying so the rounded bitmap fills the view.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            displayer.display(loadedImage, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
        }
    }

    public final void showDefaultImage(ImageView imageView, Drawable drawable) {
        Bitmap bmp = ImageUtil.drawableToBitmap(drawable);
        // If the drawable cannot be turned into a bitmap, the view keeps whatever it was already
        // showing.
        if (bmp == null) {
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        displayer.display(bmp, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
    }
}
