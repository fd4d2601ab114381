/*
 * Handles "[emts]…[/emts]" face tags in chat text. During rewrite it removes tags whose emoji
 * cannot be loaded and whose content has more than one space-separated part. During applySpans it
 * lays centered image spans over each tag in the spannable, so the tag text is shown as its emoji
 * image. parseFaces does the span work and reports only one kind of emoji by position.
 */
package app.chat.message.element;

import app.chat.emoji.EmojiRepository;
import app.chat.message.element.base.ChatElement;
import app.manager.AppContext;
import app.room.chat.image.CenteredImageSpan;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.MessageSpec;
import app.sdk.resource.AppResHelper;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceElement extends ChatElement {
    /**
     * The lazy group captures the content between one opening tag and the nearest closing tag,
     * across line breaks.
     */
    public static final Pattern FACE_PATTERN = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]", Pattern.CASE_INSENSITIVE);

    public static List<MessageSpec> parseFaces(SpannableString span, boolean calcEmojiSize) {
        try {
            Matcher matcher = FACE_PATTERN.matcher(span);
            List<MessageSpec> specList = new ArrayList<>();
            while (matcher.find()) {
                // The content is split on spaces and only the first part is used as the emoji key.
                String[] emoji = matcher.group(1).split(" ");
                String emojiKey = emoji[0];

                Drawable faceDrawable = EmojiRepository.loadEmoji(AppContext.getApplication(), emojiKey, false, false);
                // Tags whose drawable cannot be loaded get no span and stay as text.
                if (faceDrawable == null) {
                    continue;
                }

                Emoji emojiInfo = EmojiRepository.getEmojiMap().get(emojiKey);
                CenteredImageSpan faceSpan;
                // Emoji of type 5 keep their intrinsic size, use span mode 3, and are the only
                // ones recorded in the returned list with their start and end positions.
                if (emojiInfo != null && emojiInfo.type == 5) {
                    faceDrawable.setBounds(0, 0, faceDrawable.getIntrinsicWidth(), faceDrawable.getIntrinsicHeight());
                    faceSpan = new CenteredImageSpan(faceDrawable, 3);
                    specList.add(new MessageSpec(emojiKey, matcher.start(), matcher.end()));
                } else {
                    if (calcEmojiSize) {
                        int size = AppResHelper.getDimensionPixelOffset2(R.dimen.ccrlsdk_emoji_size);
                        faceDrawable.setBounds(0, 0, size, size);
                    } else {
                        // A right bound below 1 means no bounds were set, so intrinsic size is
                        // used; drawables that already have bounds keep them.
                        if (faceDrawable.getBounds().right < 1) {
                            faceDrawable.setBounds(0, 0, faceDrawable.getIntrinsicWidth(), faceDrawable.getIntrinsicHeight());
                        }
                    }
                    faceSpan = new CenteredImageSpan(faceDrawable, 2);
                }
                // The span covers the whole tag, from the opening to the closing marker.
                span.setSpan(faceSpan, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return specList;
        } catch (NumberFormatException e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() NumberFormatException", e);
        } catch (IllegalArgumentException e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() IllegalArgumentException", e);
        } catch (Exception e) {
            CLog.w("TAG_ROOM_MSG", "ChatFaceInterpreter face() error", e);
        }
        // Any caught exception is logged and null is returned in place of the list.
        return null;
    }

    @Override
    public ImageTextSpannable applySpans(ImageTextSpannable span) {
        try {
            // With false, the size flag leaves each drawable at its existing or intrinsic size;
            // the span is changed in place and the returned list is ignored.
            boolean useLargeEmoji = false;
            FaceElement.parseFaces(span, useLargeEmoji);
        } catch (Exception e) {
            CLog.w("TAG_ROOM_MSG", this.tag + "  ChatFaceInterpreter doApply face error", e);
        }
        return span;
    }

    @Override
    public String rewrite(String text) {
        Matcher matcher = FACE_PATTERN.matcher(text);
        String result = text;
        while (matcher.find()) {
            String faceCode = matcher.group(1);

            String[] emoji = faceCode.split(" ");
            String faceInfo = emoji[0];
            Drawable faceDrawable = EmojiRepository.loadEmoji(AppContext.getApplication(), faceInfo, false, false);
            // An unloadable tag is removed only when its content has a second space-separated
            // part; one-part tags stay, for example "[emts]abc[/emts]" is kept while "[emts]abc
            // def[/emts]" is dropped.
            if (faceDrawable == null) {
                if (emoji.length > 1) {
                    // Positions come from the unchanged input text, because result shrinks as tags
                    // are removed; replace removes every copy of the same tag at once.
                    result = result.replace(text.substring(matcher.start(), matcher.end()), "");
                }
            }
        }
        return result;
    }
}
