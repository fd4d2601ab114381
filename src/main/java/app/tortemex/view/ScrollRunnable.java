package app.tortemex.view;

import app.tortemex.chat.MarqueeCompleteListener;

import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextView;

// Marquee scroll tick for LivingToolSingleChatTextView; reposts itself every 20 ms until done.
public class ScrollRunnable implements Runnable {
    public ScrollRunnable(LivingToolSingleChatTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Text that fits within the parent never scrolls; completion is reported at once.
        if (LivingToolSingleChatTextView.getTextWidth(view) <= LivingToolSingleChatTextView.parentWidthOf(view)) {
            if (LivingToolSingleChatTextView.getListener(view) != null) {
                ((MarqueeCompleteListener) LivingToolSingleChatTextView.getListener(view)).onComplete();
            }
            return;
        }
        // A finished view has its offset reset and stops without calling the listener.
        if (LivingToolSingleChatTextView.isFinished(view)) {
            LivingToolSingleChatTextView.setScrollOffset(view, 0);
            return;
        }
        // Advances by getRepeatLimit pixels on every tick.
        LivingToolSingleChatTextView.setScrollOffset(view, LivingToolSingleChatTextView.getScrollOffset(view)
                + LivingToolSingleChatTextView.getRepeatLimit(view));
        view.scrollTo(LivingToolSingleChatTextView.getScrollOffset(view), 0);
        // The end is reached when scrollX ≥ text width − parent width, e.g. text 500 px and parent
        // 200 px end at 300.
        if (LivingToolSingleChatTextView.getTextWidth(view) != 0
                && view.getScrollX() >= LivingToolSingleChatTextView.getTextWidth(view)
                - LivingToolSingleChatTextView.parentWidthOf(view)) {
            LivingToolSingleChatTextView.decrementRepeat(view);
            if (LivingToolSingleChatTextView.getRepeatCount(view) <= 0) {
                if (LivingToolSingleChatTextView.getListener(view) != null) {
                    ((MarqueeCompleteListener) LivingToolSingleChatTextView.getListener(view)).onComplete();
                }
                return;
            }
            // The next pass restarts at −parent width, so the text comes back in from the right
            // edge.
            LivingToolSingleChatTextView.setScrollOffset(view, -LivingToolSingleChatTextView.parentWidthOf(view));
        }
        // A 20 ms delay gives about 50 ticks per second.
        view.postDelayed(this, 20L);
    }

    public final LivingToolSingleChatTextView view;
}
