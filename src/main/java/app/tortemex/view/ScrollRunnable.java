/*
 * Advances the chat text view's marquee one step per run, keeping the scroll offset and repeat
 * count in the view and reaching them through its static accessors.
 */
package app.tortemex.view;

import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextView;

// Marquee scroll tick for LivingToolSingleChatTextView; reposts itself every 20 ms until done.
public class ScrollRunnable implements Runnable {
    public ScrollRunnable(LivingToolSingleChatTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Text that fits needs no marquee, so the listener is told the run is complete and nothing
        // is reposted.
        if (LivingToolSingleChatTextView.textWidthOf(view) <= LivingToolSingleChatTextView.parentWidthOf(view)) {
            if (LivingToolSingleChatTextView.marqueeListenerOf(view) != null) {
                LivingToolSingleChatTextView.marqueeListenerOf(view).onMarqueeComplete();
            }
            return;
        }
        // A finished view is reset to offset 0 and not reposted, and its listener is not notified.
        if (LivingToolSingleChatTextView.isFinished(view)) {
            LivingToolSingleChatTextView.setScrollOffset(view, 0);
            return;
        }
        // Advances by repeatLimitOf pixels on every tick.
        LivingToolSingleChatTextView.setScrollOffset(view, LivingToolSingleChatTextView.scrollOffsetOf(view)
                + LivingToolSingleChatTextView.repeatLimitOf(view));
        view.scrollTo(LivingToolSingleChatTextView.scrollOffsetOf(view), 0);
        // A pass ends once the end of the text is visible; for example, text 500 wide in a parent
        // 200 wide ends a pass at scrollX 300.
        if (LivingToolSingleChatTextView.textWidthOf(view) != 0
                && view.getScrollX() >= LivingToolSingleChatTextView.textWidthOf(view)
                - LivingToolSingleChatTextView.parentWidthOf(view)) {
            LivingToolSingleChatTextView.decrementRepeatCount(view);
            if (LivingToolSingleChatTextView.repeatCountOf(view) <= 0) {
                if (LivingToolSingleChatTextView.marqueeListenerOf(view) != null) {
                    LivingToolSingleChatTextView.marqueeListenerOf(view).onMarqueeComplete();
                }
                return;
            }
            // The next pass starts at minus the parent width, so the text re-enters from the right
            // edge.
            LivingToolSingleChatTextView.setScrollOffset(view, -LivingToolSingleChatTextView.parentWidthOf(view));
        }
        view.postDelayed(this, 20L);
    }

    public final LivingToolSingleChatTextView view;
}
