/*
 * Shows chat messages one at a time in a single-line strip, swapping each new message in with the
 * rolling in and out animations and then letting the shown child scroll its text. The two
 * LivingToolSingleChatTextView children come from makeView(). setText() and setCurrentText()
 * record the message as currentItem, and startMarquee() measures the shown child and selects it so
 * that it starts its own scroll. The static helpers let outside classes reach the scrolling flag
 * and the current item.
 */
package com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget;

import app.manager.AppContext;
import app.sdk.resource.AppResHelper;
import app.room.chat.model.ChatMessage;
import app.room.chat.image.ImageTextSpannable;
import app.tortemex.view.SwitcherAnimationListener;
import app.tortemex.view.SwitcherChatListener;
import app.tortemex.view.SwitcherChatListenerAlt;
import app.tortemex.view.SwitcherLayoutListener;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.netease.ccrecordlivesdk.R;

public class LivingToolSingleChatTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    public ChatMessage currentItem;
    public boolean scrolling;
    public LivingToolSingleChatTextView.OnMarqueeCompleteListener marqueeCompleteListener;

    public LivingToolSingleChatTextSwitcher(Context context) {
        this(context, null);
    }

    public LivingToolSingleChatTextSwitcher(Context context, AttributeSet attributeSet) {
        // The in animation gets a SwitcherAnimationListener and the tree observer gets a
        // SwitcherLayoutListener, both bound to this switcher; setFactory(this) runs before any
        // text is set because a ViewSwitcher builds its children from the factory.
        super(context, attributeSet);
        this.scrolling = false;
        final Animation inAnimation = AnimationUtils.loadAnimation(AppContext.getApplication(), R.anim.ccrlsdk_anim_rolling_text_in);
        Animation outAnimation = AnimationUtils.loadAnimation(AppContext.getApplication(), R.anim.ccrlsdk_anim_rolling_text_out);
        getViewTreeObserver().addOnGlobalLayoutListener(new SwitcherLayoutListener(this));
        inAnimation.setAnimationListener(new SwitcherAnimationListener(this));
        setFactory(this);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    public static boolean setScrolling(LivingToolSingleChatTextSwitcher switcher, boolean scrolling) {
        switcher.scrolling = scrolling;
        return scrolling;
    }

    public static ChatMessage getCurrentItem(LivingToolSingleChatTextSwitcher switcher) {
        return switcher.currentItem;
    }

    /** Returns the given value unchanged. */
    public static int passThrough(LivingToolSingleChatTextSwitcher switcher, int value) {
        return value;
    }

    /**
     * Every child is a single-line LivingToolSingleChatTextView on the application context,
     * wrapping its content, left-aligned and vertically centred, and at least the chat item
     * minimum height; the casts in startMarquee() and setOnMarqueeCompleteListener() rely on this.
     */
    @Override
    public View makeView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LivingToolSingleChatTextView livingToolSingleChatTextView = new LivingToolSingleChatTextView(AppContext.getApplication(), null, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        livingToolSingleChatTextView.setMinHeight(AppResHelper.getDimensionPixelOffset2(R.dimen.ccrlsdk_game_room_chat_item_min_height));
        livingToolSingleChatTextView.setTextSize(2, 14.0f);
        livingToolSingleChatTextView.setTextColor(-1);
        livingToolSingleChatTextView.setMaxLines(1);
        livingToolSingleChatTextView.setSingleLine();
        livingToolSingleChatTextView.setLayoutParams(layoutParams);
        return livingToolSingleChatTextView;
    }

    @Override
    public void onDetachedFromWindow() {
        // Only the switcher's own reference is dropped; children keep any listener given to them
        // through setOnMarqueeCompleteListener().
        super.onDetachedFromWindow();
        this.marqueeCompleteListener = null;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    /** Notifies the listener and starts scrolling the text that is now shown. */
    public static void startMarquee(LivingToolSingleChatTextSwitcher switcher) {
        // The scrolling flag is cleared before the listener runs, so isScrolling() reads false
        // inside onMarqueeComplete().
        switcher.scrolling = false;
        LivingToolSingleChatTextView.OnMarqueeCompleteListener listener = switcher.marqueeCompleteListener;
        if (listener != null) {
            listener.onMarqueeComplete();
        }
        if (switcher.getCurrentView() != null) {
            LivingToolSingleChatTextView livingToolSingleChatTextView = (LivingToolSingleChatTextView) switcher.getCurrentView();
            // UNSPECIFIED lets the child measure the full unwrapped text width, not a width clipped
            // to the switcher.
            int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            livingToolSingleChatTextView.measure(unspecifiedSpec, unspecifiedSpec);
            livingToolSingleChatTextView.setTextWidth(livingToolSingleChatTextView.getMeasuredWidth());
            // The switcher's width comes from its last measure pass, so before the first layout it
            // is 0.
            livingToolSingleChatTextView.setContainWidth(switcher.getMeasuredWidth());
            // setSelected(true) makes the child reset its offset and post its scroll step 500 ms
            // later.
            livingToolSingleChatTextView.setSelected(true);
        }
    }

    /**
     * Replaces the text of the shown child without animation, unlike setText(ChatMessage).
     * chatMessage must be non-null, and spannable display text is bound to a
     * SwitcherChatListenerAlt for this message before it is shown.
     */
    public void setCurrentText(ChatMessage chatMessage) {
        Spanned displayText = chatMessage.getDisplayText();
        if (displayText != null && (displayText instanceof ImageTextSpannable)) {
            ((ImageTextSpannable) displayText).bindView(null, null, new SwitcherChatListenerAlt(this, chatMessage));
        }
        setCurrentText(displayText);
        this.currentItem = chatMessage;
    }

    public void setOnMarqueeCompleteListener(LivingToolSingleChatTextView.OnMarqueeCompleteListener onMarqueeCompleteListener) {
        this.marqueeCompleteListener = onMarqueeCompleteListener;
        // Passes the listener to every existing child; setFactory() in the constructor has already
        // created the children.
        for (int i = 0; i < getChildCount(); i++) {
            ((LivingToolSingleChatTextView) getChildAt(i)).setOnMarqueeCompleteListener(onMarqueeCompleteListener);
        }
    }

    /**
     * Puts the message into the next child, animates it in, and records it as currentItem;
     * spannable text is bound to a SwitcherChatListener rather than the Alt variant that
     * setCurrentText() uses.
     */
    public void setText(ChatMessage chatMessage) {
        Spanned displayText = chatMessage.getDisplayText();
        if (displayText != null && (displayText instanceof ImageTextSpannable)) {
            ((ImageTextSpannable) displayText).bindView(null, null, new SwitcherChatListener(this, chatMessage));
        }
        // A Spanned argument resolves to the CharSequence overload below, not back to this method.
        setText(displayText);
        this.currentItem = chatMessage;
    }

    @Override
    public void setText(CharSequence charSequence) {
        super.setText(charSequence);
    }
}
