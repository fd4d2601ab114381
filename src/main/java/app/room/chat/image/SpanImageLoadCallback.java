/*
 * Image loader callback for one UrlImage inside an ImageTextSpannable. On success it wraps the
 * bitmap in a BitmapDrawable sized by the image's type, removes the URL from the spannable's
 * pending set and hands the drawable to setImageSpan, which adds the span and may fire the ready
 * listener. After a load it re-sets the text only on a TextView still tagged with this spannable.
 * It also refreshes the given adapter, if there is one, when a load starts or fails.
 */
package app.room.chat.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.live.sdk.image.callback.ImageLoadCallback;
import app.manager.AppContext;
import app.room.chat.model.listener.OnSpanReadyListener;
import app.sdk.resource.AppResHelper;

import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.UrlImage;

public class SpanImageLoadCallback extends ImageLoadCallback {
    public final UrlImage image;
    public final OnSpanReadyListener listener;
    public final BaseAdapter adapter;
    public final ImageTextSpannable spannable;

    public SpanImageLoadCallback(ImageTextSpannable imageTextSpannable, UrlImage urlImage, OnSpanReadyListener listener, BaseAdapter adapter) {
        this.spannable = imageTextSpannable;
        this.image = urlImage;
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // ChatAdapter's gift rows pass no adapter, so for them this call does nothing.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view) {
        // A null drawable adds no span and the URL stays pending, so the ready listener is not
        // fired from here.
        spannable.setImageSpan(image, null, listener);
        TextView tv = ImageTextSpannable.getTextView(spannable);
        if (tv != null) {
            // Row views are recycled; a TextView that now shows another message's spannable is
            // left alone.
            if (spannable == tv.getTag()) {
                tv.setText(spannable);
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        BitmapDrawable drawable = null;
        if (image.type == UrlImage.TYPE_GIFT) {
            drawable = new BitmapDrawable(AppResHelper.getResources(),
                    loadedImage);
            // Gift icons are drawn as a 17 dp square.
            int imageSize = AppResHelper.dpToPx(AppContext.getApplication(), 17);
            drawable.setBounds(0, 0, imageSize, imageSize);
        }

        if (image.type == UrlImage.TYPE_MGIFT) {
            drawable = new BitmapDrawable(AppResHelper.getResources(),
                    loadedImage);
            float density = AppContext.getApplication().getResources().getDisplayMetrics().scaledDensity;
            // Uses scaledDensity, so the size follows the font scale. Example: a scaledDensity of
            // 3 gives 14 * 3 + 0.5 = 42.5, truncated to 42, and bounds of 84 by 84.
            int imageWidth = (int) (14 * density + 0.5f);
            int imageHeight = (int) (14 * density + 0.5f);
            drawable.setBounds(0, 0, imageWidth * 2, imageHeight * 2);
        } else if (image.type == UrlImage.TYPE_NAMEPLATE) {
            drawable = new BitmapDrawable(AppResHelper.getResources(),
                    loadedImage);
            // Keeps the bitmap's aspect ratio at a height of 16 dp, with the width capped at 78
            // dp. Example: a 120 by 40 bitmap at 2 px per dp gives scale 3, height 32 and width
            // 96, which is under the 156 cap, so the bounds are 96 by 32. A zero intrinsic height
            // gives a width of 0.
            float scale;
            if (drawable.getIntrinsicHeight() != 0)
                scale = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            else
                scale = 0;
            float height = AppResHelper.dpToPx(AppContext.getApplication(), 16f);
            float width = scale * height;
            drawable.setBounds(0, 0, Math.min(AppResHelper.dpToPx(AppContext.getApplication(), 78f), (int) width), (int) height);
        } else if (image.type == UrlImage.TYPE_ACTIVE) {
            drawable = new BitmapDrawable(AppResHelper.getResources(),
                    loadedImage);
            // Same aspect-ratio rule at a height of 17 dp, with the width capped at 50 dp.
            float scale;
            if (drawable.getIntrinsicHeight() != 0)
                scale = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            else
                scale = 0;
            float height = AppResHelper.dpToPx(AppContext.getApplication(), 17f);
            float width = scale * height;
            drawable.setBounds(0, 0, Math.min(AppResHelper.dpToPx(AppContext.getApplication(), 50f), (int) width), (int) height);
        } else if (image.type == UrlImage.TYPE_CHAT_IMAGE) {
            drawable = new BitmapDrawable(AppResHelper.getResources(),
                    loadedImage);
            // A square of UrlImage.CHAT_IMAGE_SIZE, applied as pixels with no dp conversion.
            float imageWidth = UrlImage.CHAT_IMAGE_SIZE;
            float imageHeight = UrlImage.CHAT_IMAGE_SIZE;
            drawable.setBounds(0, 0, (int) imageWidth, (int) imageHeight);
        } else if (image.type == UrlImage.TYPE_CUSTOM_FACE) {
            drawable = new BitmapDrawable(AppResHelper.getResources(),
                    loadedImage);
            // Custom faces are an 80 dp square.
            drawable.setBounds(0, 0, AppResHelper.dpToPx(AppContext.getApplication(), 80f),
                    AppResHelper.dpToPx(AppContext.getApplication(), 80f));
        } else if (image.type == UrlImage.TYPE_ENT_LAMP_ICON) {
            drawable = new BitmapDrawable(AppResHelper.getResources(), loadedImage);
            // Same aspect-ratio rule at a height of 14 dp, with the width capped at 50 dp.
            float scale;
            if (drawable.getIntrinsicHeight() != 0)
                scale = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
            else
                scale = 0;
            float height = AppResHelper.dpToPx(AppContext.getApplication(), 14f);
            float width = scale * height;
            drawable.setBounds(0, 0, Math.min(AppResHelper.dpToPx(AppContext.getApplication(), 50f), (int) width), (int) height);
        } else if (image.type == UrlImage.TYPE_ENT_STAMP) {
            drawable = new BitmapDrawable(AppResHelper.getResources(), loadedImage);
            // Stamps are a 17 dp square.
            float imageWidth = AppResHelper.dpToPx(AppContext.getApplication(), 17f);
            float imageHeight = AppResHelper.dpToPx(AppContext.getApplication(), 17f);
            drawable.setBounds(0, 0, (int) imageWidth, (int) imageHeight);
        }

        // The removal must come before setImageSpan, which fires the listener only when the map is
        // already empty. Types not handled above leave drawable null, but their URL is still
        // cleared, so they still count toward emptying the set.
        if (spannable.pendingUrls != null) {
            spannable.pendingUrls.remove(imageUri);
        }
        spannable.setImageSpan(image, drawable, listener);
        TextView tv = ImageTextSpannable.getTextView(spannable);
        if (tv != null) {
            if (spannable == tv.getTag()) {
                tv.setText(spannable);
            }
        }
    }
}
