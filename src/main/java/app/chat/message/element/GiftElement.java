/*
 * Adds a gift picture to a chat line: it puts the placeholder "[gift] " into the display string
 * when a picture URL is set, then covers that range with a default 21dp gift image span and queues
 * the URL so the image can be swapped in later.
 */
package app.chat.message.element;

import app.chat.message.element.base.ChatElement;
import app.manager.AppContext;
import app.room.chat.image.CenteredImageSpan;
import app.room.chat.image.ImageTextSpannable;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.Spanned;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.model.UrlImage;

/**
 * 礼物图标
 */
public class GiftElement extends ChatElement {
    public String picUrl;

    public GiftElement(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public boolean isSpannable() {
        return StringUtils.isNotEmpty(this.picUrl);
    }

    @Override
    public ImageTextSpannable applySpans(ImageTextSpannable span) {
        Pair<Integer, Integer> range = this.getRange(span);

        // A negative start means the element's range was not found in the spannable.
        if (range.first >= 0 && StringUtils.isNotEmpty(this.picUrl)) {
            int start = range.first;
            // The end is one less than the range end, so the last character of the range is left
            // outside the image span.
            int end = range.second - 1;

            String url = this.picUrl;

            ImageTextSpannable spannable = span;

            if (spannable == null) {
                return null;
            }
            int imageSize = AppResHelper.dpToPx(AppContext.getApplication(), 21.0F);
            Drawable giftDrawable = AppResHelper.getDrawable2(R.drawable.ccrlsdk_img_gift_default);
            if (giftDrawable != null) {
                giftDrawable.setBounds(0, 0, imageSize, imageSize);
                UrlImage urlImage = new UrlImage(start, end, url, UrlImage.TYPE_GIFT);
                // The pending image keeps the span range and URL, and the URL is recorded with
                // false in pendingUrls.
                spannable.pendingImages.add(urlImage);
                if (urlImage.url != null) {
                    spannable.pendingUrls.put(urlImage.url, false);
                }

                CenteredImageSpan imageSpan = new CenteredImageSpan(giftDrawable);
                Object insert = imageSpan;
                spannable.setSpan(insert, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    @Override
    public String toText() {
        return "[gift] ";
    }
}
