/*
 * Reports the switcher's measured width once, from a global layout callback that runs after its
 * layout pass.
 */
package app.tortemex.view;

import android.annotation.TargetApi;
import android.view.ViewTreeObserver;

import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextSwitcher;

/** Passes the switcher's measured width on after its first layout, then unregisters itself. */
public class SwitcherLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public SwitcherLayoutListener(LivingToolSingleChatTextSwitcher switcher) {
        this.switcher = switcher;
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        LivingToolSingleChatTextSwitcher.passThrough(switcher, switcher.getMeasuredWidth());
        // Removing itself inside the callback stops later layout passes from reporting the width
        // again; this removal method needs API level 16, as the TargetApi annotation marks.
        switcher.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public final LivingToolSingleChatTextSwitcher switcher;
}
