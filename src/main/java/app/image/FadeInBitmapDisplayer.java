/*
 * Puts a loaded bitmap into the wrapped ImageView. It fades the image from half to full opacity
 * over 200 ms only when the image came from the network, so cached images appear at once.
 */
package app.image;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class FadeInBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        ImageView imageView = (ImageView) imageAware.getWrappedView();
        // With no view left there is nothing to display, and the bitmap is dropped.
        if (imageView != null) {
            if (loadedFrom == LoadedFrom.NETWORK) {
                AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
                aa.setDuration(200);
                // Clears any running animation so that a quick reload starts a fresh fade instead
                // of overlapping one.
                imageView.clearAnimation();
                imageView.startAnimation(aa);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
