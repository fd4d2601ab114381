/*
 * Single-line text view whose horizontal scroll is driven by its own fields and a posted
 * ScrollRunnable rather than by the framework's focus and selection state. The owning switcher
 * supplies the full text width and the container width. Selection or focus changes call
 * updateMarquee(), which either resets the offset and repeat count and posts the runnable after
 * 500 ms, or marks the scroll finished. Static accessors expose the fields and the private padded
 * width to outside code.
 */
package com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget;

import app.tortemex.view.ScrollRunnable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class LivingToolSingleChatTextView extends TextView {
    /**
     * Width of the container the text scrolls within, as set by setContainWidth();
     * getParentWidth() subtracts the padding from it.
     */
    public int containWidth;
    public boolean finished;
    public OnMarqueeCompleteListener marqueeCompleteListener;
    public int repeatCount;
    public int repeatLimit;
    public final Runnable scrollRunnable;
    public int scrollOffset;
    public int textWidth;

    public interface OnMarqueeCompleteListener {
        void onMarqueeComplete();
    }

    public LivingToolSingleChatTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @TargetApi(16)
    public LivingToolSingleChatTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.finished = false;
        this.repeatCount = 1;
        this.repeatLimit = 2;
        this.scrollRunnable = new ScrollRunnable(this);
        this.repeatCount = getMarqueeRepeatLimit();
        setMaxLines(1);
        setGravity(19);
    }

    public static int textWidthOf(LivingToolSingleChatTextView view) {
        return view.textWidth;
    }

    public static int parentWidthOf(LivingToolSingleChatTextView view) {
        return view.getParentWidth();
    }

    public static OnMarqueeCompleteListener marqueeListenerOf(LivingToolSingleChatTextView view) {
        return view.marqueeCompleteListener;
    }

    public static boolean isFinished(LivingToolSingleChatTextView view) {
        return view.finished;
    }

    public static int scrollOffsetOf(LivingToolSingleChatTextView view) {
        return view.scrollOffset;
    }

    public static int repeatLimitOf(LivingToolSingleChatTextView view) {
        return view.repeatLimit;
    }

    public static int repeatCountOf(LivingToolSingleChatTextView view) {
        return view.repeatCount;
    }

    /** Decrements the repeat count and returns its previous value. */
    public static int decrementRepeatCount(LivingToolSingleChatTextView view) {
        // With a count of 1, the call returns 1 and leaves the count at 0.
        return view.repeatCount--;
    }

    public static int setScrollOffset(LivingToolSingleChatTextView view, int scrollOffset) {
        view.scrollOffset = scrollOffset;
        return scrollOffset;
    }

    /**
     * Container width minus left and right padding, exposed through parentWidthOf(); for example,
     * 300 - 10 - 10 = 280.
     */
    private int getParentWidth() {
        return (this.containWidth - getPaddingLeft()) - getPaddingRight();
    }

    @Override
    public int getMarqueeRepeatLimit() {
        return 1;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending scroll step so that it does not run on a detached view.
        removeCallbacks(this.scrollRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateMarquee(focused);
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        // Always false, whatever focus the view holds; isSelected() below likewise ignores what
        // setSelected() stored.
        return false;
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isSelected() {
        return false;
    }

    /**
     * Puts the view back at offset 0 with the repeat count at getMarqueeRepeatLimit(), which is 1
     * here, and cancels any pending scroll step.
     */
    @TargetApi(16)
    public void resetMarquee() {
        this.finished = false;
        this.repeatCount = getMarqueeRepeatLimit();
        this.scrollOffset = 0;
        scrollTo(this.scrollOffset, 0);
        removeCallbacks(this.scrollRunnable);
    }

    public void setContainWidth(int containWidth) {
        this.containWidth = containWidth;
    }

    public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener onMarqueeCompleteListener) {
        this.marqueeCompleteListener = onMarqueeCompleteListener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateMarquee(selected);
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void updateMarquee(boolean start) {
        if (start) {
            // Because resetMarquee() removes callbacks before the new post, a repeated start
            // leaves a single pending scroll step rather than several.
            resetMarquee();
            postDelayed(this.scrollRunnable, 500);
            return;
        }
        // Stopping only sets finished; a scroll step that is already posted is not removed here.
        this.finished = true;
    }
}
