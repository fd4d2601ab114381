/*
 * A SpannableString that fills in image spans as remote images arrive. pendingImages lists the
 * image placeholders with their character ranges, and pendingUrls tracks the URLs not yet loaded.
 * bindView shows the text in a TextView, schedules a line-count check and starts a load for each
 * URL flagged false; each SpanImageLoadCallback then calls setImageSpan. Once pendingUrls is
 * empty, setImageSpan hands the spannable to the OnSpanReadyListener. The TextView is held weakly
 * and tagged with this object, so late loads can tell whether it still shows this text.
 */
package app.room.chat.image;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.image.ImageLoaderManager;
import app.room.chat.model.listener.OnSpanReadyListener;
import app.thread.MainThreadHandler;

import com.netease.cc.common.log.Log;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.UrlImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageTextSpannable extends SpannableString {
    public List<UrlImage> pendingImages = Collections.synchronizedList(new ArrayList<>());
    public Map<String, Boolean> pendingUrls = new HashMap<>();
    /**
     * 0 means the text has not been measured yet: bindView then posts a SpanHeightUpdater, and
     * each new image span resets the value to 0.
     */
    public int lineCount = 0;
    public WeakReference<TextView> textViewRef;

    public ImageTextSpannable(CharSequence source) {
        super(source);
    }

    public static int setLineCount(ImageTextSpannable spannable, int count) {
        spannable.lineCount = count;
        return count;
    }

    public static int getLineCount(ImageTextSpannable spannable) {
        return spannable.lineCount;
    }

    public static TextView getTextView(ImageTextSpannable spannable) {
        if (spannable.textViewRef != null) {
            return spannable.textViewRef.get();
        } else {
            return null;
        }
    }

    public void setImageSpan(UrlImage image, Drawable drawable,
                             OnSpanReadyListener listener) {
        if (image != null) {
            if (drawable != null) {
                // TYPE_MGIFT images rest on the baseline (mode 1); all other images are centred on
                // the text (mode 0).
                CenteredImageSpan imageSpan = new CenteredImageSpan(drawable, image.type == UrlImage.TYPE_MGIFT ? 1 : 0);

                // The image replaces the characters from start to end, and text inserted at either
                // edge does not join the span.
                setSpan(imageSpan, image.start, image.end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lineCount = 0;
                TextView tv = null;
                if (textViewRef != null) {
                    tv = textViewRef.get();
                }
                if (tv != null) {
                    // postInvalidate may be called off the UI thread, so a load that finishes on a
                    // worker thread can still trigger a redraw.
                    tv.postInvalidate();
                }
                if (listener != null && pendingUrls != null) {
                    Log.d("UrlImageSpanned", "size = " + pendingImages.size() + ", restCount = " + pendingUrls.size());
                }
                // Callers remove the loaded URL before calling this method, so the last image to
                // arrive is the one that finds the map empty and fires the listener.
                if (pendingUrls != null && pendingUrls.size() == 0) {
                    // 表示已全部下载完成
                    if (listener != null) {
                        Log.d("UrlImageSpanned", "listener.onImageDownloadFinish");
                        listener.onSpanReady(this);
                    }
                }
            }
        }
    }

    public void bindView(TextView tv, BaseAdapter adapter, OnSpanReadyListener listener) {
        if (tv != null) {
            tv.setText(this);
            // The tag lets load callbacks check that this TextView still displays this spannable
            // before they re-set its text.
            tv.setTag(this);
            // Held weakly so that a recycled or destroyed view is not kept alive by the spannable.
            textViewRef = new WeakReference<>(tv);
        }
        if (lineCount == 0) {
            MainThreadHandler.post(new SpanHeightUpdater(this));
        }
        if (pendingUrls != null && pendingUrls.size() > 0) {
            for (UrlImage urlImage : pendingImages) {
                // Only URLs flagged false are requested, and each bindView call requests them
                // again for as long as they remain pending.
                if (urlImage.url != null && pendingUrls.containsKey(urlImage.url) && !pendingUrls.get(urlImage.url)) {
                    SpanImageLoadCallback imageLoadCallback = new SpanImageLoadCallback(this, urlImage, listener, adapter);
                    ImageLoaderManager.loadImage(urlImage.url, imageLoadCallback);
                }
            }
        }
    }
}
