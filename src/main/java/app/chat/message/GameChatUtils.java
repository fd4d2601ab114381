/*
 * Static helpers that assemble game chat lines, gift lines and gift chat messages by filling a
 * ChatMessageBuilder with name, prefix, face, image, text and gift elements and taking the built
 * spannable. buildGameMessage first replaces "#number" emoji shortcuts in the message with the
 * matching emoji value before building. Other helpers set a badge on a ChatMessage from JSON
 * fields, or put a centered drawable span over a range. parseGiftMessage turns a gift JSON object
 * into a ChatMessage whose giftText holds the built gift line.
 */
package app.chat.message;

import app.chat.emoji.EmojiRepository;
import app.chat.message.element.FaceElement;
import app.chat.message.element.GiftElement;
import app.chat.message.element.ImageElement;
import app.chat.message.element.NameElement;
import app.chat.message.element.PrefixElement;
import app.chat.message.element.TextElement;
import app.chat.span.ChatSourceSpan;
import app.room.chat.image.CenteredImageSpan;
import app.room.chat.image.ImageTextSpannable;
import app.room.chat.model.ChatMessage;
import app.room.chat.model.text.MessageBody;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;
import app.support.text.builder.LogBuilder;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.face.Emoji;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ChatLiveGameIconInterpreter;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GameChatUtils extends ChatMarker {
    //#\d+
    public static final Pattern emojiPattern = Pattern.compile("#[0-9]+", Pattern.CASE_INSENSITIVE);

    static {
        Pattern.compile("", Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[[0-9]*]", Pattern.CASE_INSENSITIVE);
    }

    public static MessageBody buildGameChat(ChatMessage msg, String realBody) {
        // The source message is passed, so the NameElement below takes msg.sender as its name
        // during bind.
        ChatMessageBuilder builder = ChatMessageBuilder.create(msg, realBody, msg.sender + ": ", "ChannelMessageUtils_formatGameChat");

        NameElement nameElement = new NameElement();
        nameElement.color = "";
        PrefixElement prefixElement = new PrefixElement(": ");
        prefixElement.color = "";

        // Rewrite order matters: the face element removes face tags it cannot load, the image
        // element strips image tags, and the text element then captures what is left for the
        // display string.
        return builder.addElement(nameElement)
                .addElement(prefixElement)
                .addElement(new FaceElement())
                .addElement(new ImageElement())
                .addElement(new TextElement())
                .build();
    }

    public static void applyGameBadge(JSONObject obj, ChatMessage msg) {
        // A null object leaves the badge as it was.
        if (obj == null) {
            return;
        }
        JSONObject tag = obj.optJSONObject("");
        if (tag != null) {
            msg.badge = new ImageTextSpannable("");
        }
    }

    public static void applyTypeBadge(JSONObject obj, ChatMessage msg) {
        if (obj == null) {
            return;
        }

        // optInt yields 0 when "type" is absent, so only an explicit type of 1 can set a badge.
        int type = obj.optInt("type");

        if (type == 1) {
            JSONObject data = obj.optJSONObject("data");
            // The badge is replaced only when the nested data object has both keys; otherwise the
            // existing badge is kept.
            if (data != null && data.has("pack_id") && data.has("")) {
                msg.badge = new ImageTextSpannable("");
            }
        }
    }

    /**
     * 游戏中图文混排礼物显示
     */
    public static Spanned buildGiftMessage(String nick, String game, GiftMessageModel giftBean, boolean isOverSea, final ChatLiveGameIconInterpreter.LiveGameIconType liveGameIconType, boolean v5NeedTag) {
        String prefix = String.format("", liveGameIconType == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : " ", nick,
                liveGameIconType == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : String.format("", game));

        String giftNumber = String.format(Locale.CHINA, "", giftBean.giftNum);

        // No source message and an empty text, so no bind runs and the content comes from the
        // elements: the game icon, the preset name, the give text, the gift count and name, and
        // the gift image.
        ChatMessageBuilder builder = ChatMessageBuilder.create(null, "", nick, "ChannelMessageUtils_getLiveGameGiftMessage")
                .addElement(new ChatLiveGameIconInterpreter(liveGameIconType));

        NameElement nameElement = new NameElement();
        nameElement.color = isOverSea ? "" : "";
        if (!v5NeedTag) {
            String sourceTag = ChatSourceSpan.sourceTag;
        }
        // The name is preset, so it stays as prefix even if a source message were bound later.
        nameElement.name = prefix;
        builder = builder.addElement(nameElement);

        PrefixElement giveElement = new PrefixElement(AppResHelper.getString2(R.string.ccrlsdk_text_give_2));
        giveElement.color = isOverSea ? "" : "";
        builder = builder.addElement(giveElement);

        // The gift count is placed directly before the gift name in one colored segment.
        PrefixElement giftElement = new PrefixElement(LogBuilder.of(giftNumber).append(giftBean.giftName).toString());
        giftElement.color = isOverSea ? "" : "";

        return builder.addElement(giftElement)
                .addElement(new GiftElement(giftBean.giftPic))
                .build()
                .spannable;
    }

    /**
     * 游戏中图文混排公屏显示
     */
    public static Spanned buildGameMessage(String fromId, String game, String message, ChatLiveGameIconInterpreter.LiveGameIconType liveGameIconType, boolean v5NeedTag) {
        String prefix = String.format("", liveGameIconType == ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? "" : " ", fromId,
                liveGameIconType != ChatLiveGameIconInterpreter.LiveGameIconType.HIDE ? String.format("", game) : "");

        // The matcher scans the original message while message is rebuilt below; i holds the total
        // length change made so far, which maps match positions onto the rebuilt string.
        Matcher emojiMatcher = emojiPattern.matcher(message);
        int i = 0;
        while (emojiMatcher.find()) {
            CharSequence emojiSeq = emojiMatcher.group();
            // The text after '#' is parsed; anything that cannot be parsed becomes -1 and, like
            // values above 169, is left as typed.
            int emojiIndex = StringUtils.parseIntOrDefault(emojiSeq.toString().substring(1), -1);
            if (emojiIndex < 0 || emojiIndex > 169) {
                continue;
            }
            String substring = "";
            // Takes the rebuilt text right after the match; if it begins with "[/emts]", the
            // number sits inside a face tag and is left alone.
            if (emojiMatcher.end() < message.length()) {
                substring = message.substring(emojiMatcher.end() + i);
            }

            // 过滤[/emts]
            if (substring.startsWith("[/emts]")) {
                continue;
            }
            String emojiTag = String.format("", emojiIndex);
            Emoji emoji = null;
            // The first non-hidden emoji whose tag contains emojiTag is used; if none matches, the
            // token stays in the text.
            for (Emoji e : EmojiRepository.getEmojiMap().values()) {
                if (!e.hide && e.tag.contains(emojiTag)) {
                    emoji = e;
                    break;
                }
            }
            if (emoji != null) {
                String val = emoji.value.replace("\r\n", " ");
                String emojiSeq0 = emojiSeq.toString();
                int start = emojiMatcher.start() + i;
                // Example: replacing a 3-character token "#12" with a 10-character value raises i
                // by 7, so a later match found at original position 20 is looked up from position
                // 27.
                i += val.length() - emojiSeq0.length();
                if (start < 0 || start >= message.length()) {
                    continue;
                }
                // Searching from the shifted start finds this occurrence rather than an earlier
                // identical token that has already been replaced.
                int emojiStart = message.indexOf(emojiSeq0, start);
                if (emojiStart == -1) {
                    continue;
                }
                message = message.substring(0, emojiStart) + val + message.substring(emojiStart + emojiSeq.length(), message.length());
            }
        }
        // The text element comes before the face element, so face tags left in the message get
        // their image spans during applySpans over the display string.
        ChatMessageBuilder builder = ChatMessageBuilder.create(null, message, fromId, "ChannelMessageUtils_getLiveGameMsg")
                .addElement(new ChatLiveGameIconInterpreter(liveGameIconType));

        NameElement nameElement = new NameElement();
        if (v5NeedTag) {
            String sourceTag = ChatSourceSpan.sourceTag;
        }
        nameElement.name = prefix;
        nameElement.color = "";

        return builder.addElement(nameElement)
                .addElement(new TextElement())
                .addElement(new FaceElement())
                .build()
                .spannable;
    }

    public static ImageTextSpannable setDrawableSpan(ImageTextSpannable spanner, int start, int end, Drawable drawable) {
        // A null spanner or drawable returns the spanner unchanged; otherwise the drawable is
        // sized to its intrinsic bounds and a centered image span covers start to end, excluding
        // both edges.
        if (spanner != null && drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            spanner.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanner;
    }

    public static ChatMessage parseGiftMessage(JSONObject object, boolean isOverseas) {
        // A null object returns null and builds no message.
        if (object == null) {
            return null;
        }

        // optString yields an empty string when "fromid" is missing, and that value is stored as
        // the message label.
        String fromId = object.optString("fromid");

        final GiftMessageModel giftBean = GiftMessageModel.create(object);

        final ChatMessage msg = new ChatMessage();
        msg.label = fromId;

        System.currentTimeMillis();
        object.optInt("ccid");
        // The sender nickname is what NameElement takes as its name when the builder binds this
        // message.
        msg.sender = giftBean.fromNick;
        msg.type = ChatMessage.TYPE_GIFT;

        String prefix = AppResHelper.getString2(R.string.ccrlsdk_text_give_2);
        String giftNumber = String.format(Locale.CHINA, "", giftBean.giftNum);
        String giftName = giftBean.giftName;
        String comboText = "";
        // Combo text is added only when the combo count is above 1; otherwise the combo segment is
        // an empty string.
        int gift = giftBean.combo;
        if (gift > 1) {
            comboText = AppResHelper.getString2(R.string.ccrlsdk_combo);
        }

        // The message itself is the source, so binding runs; the body text is empty and the line
        // is made up only of element segments.
        ChatMessageBuilder builder = ChatMessageBuilder.create(msg, "", null, "ChannelMessageUtils_getGameGiftMessage");

        NameElement nameElement = new NameElement();
        nameElement.color = "";
        builder = builder.addElement(nameElement);

        PrefixElement prefixElement = new PrefixElement(prefix);
        prefixElement.color = "";
        builder = builder.addElement(prefixElement);

        PrefixElement giftElement = new PrefixElement(giftNumber + giftName + " ");
        giftElement.color = "";
        builder = builder.addElement(giftElement)
                .addElement(new GiftElement(giftBean.giftPic));

        PrefixElement comboElement = new PrefixElement(comboText);
        comboElement.color = "";

        ImageTextSpannable spannable = builder.addElement(comboElement)
                .build()
                .spannable;

        // Only the spannable is stored, as giftText on the returned message.
        msg.giftText = spannable;
        return msg;
    }
}
