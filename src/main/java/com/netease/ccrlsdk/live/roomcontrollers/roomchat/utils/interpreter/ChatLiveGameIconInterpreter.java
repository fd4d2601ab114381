/*
 * Turns a live-game marker in a chat message into an icon. The element contributes the placeholder
 * text from toText(), and applySpans() later overlays the chosen drawable on that text's range.
 * The icon type given at construction decides which drawable is used and whether any span is
 * applied at all.
 */
package com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter;

import app.sdk.resource.AppResHelper;
import app.chat.message.GameChatUtils;
import app.chat.message.element.base.ChatElement;
import app.room.chat.image.ImageTextSpannable;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;

import com.netease.ccrecordlivesdk.R;

public class ChatLiveGameIconInterpreter extends ChatElement {
    public Drawable icon;
    public LiveGameIconType iconType;

    public enum LiveGameIconType {
        NORMAL,
        VIP,
        HIDE
    }

    public ChatLiveGameIconInterpreter(LiveGameIconType liveGameIconType) {
        this.iconType = liveGameIconType;
        // HIDE leaves icon null. isSpannable() is then false, and applySpans() returns its input
        // unchanged.
        if (liveGameIconType == LiveGameIconType.VIP) {
            this.icon = AppResHelper.getDrawable2(R.drawable.ccrlsdk_icon_live_game_chat_vip);
        } else if (liveGameIconType == LiveGameIconType.NORMAL) {
            this.icon = AppResHelper.getDrawable2(R.drawable.ccrlsdk_icon_live_game_chat);
        }
    }

    @Override
    public boolean isSpannable() {
        return this.iconType != LiveGameIconType.HIDE && this.icon != null;
    }

    @Override
    public String toText() {
        return "[livegame] ";
    }

    @Override
    public ImageTextSpannable applySpans(ImageTextSpannable imageTextSpannable) {
        Pair<Integer, Integer> range = getRange(imageTextSpannable);
        // A negative start is treated as no range found and leaves the text unchanged; otherwise
        // the end passed on is one less than range.second, so a range of (5, 16) is passed as 5
        // and 15.
        if (this.icon != null && range.first >= 0) {
            return GameChatUtils.setDrawableSpan(imageTextSpannable, range.first, range.second - 1, this.icon);
        }
        return imageTextSpannable;
    }
}
