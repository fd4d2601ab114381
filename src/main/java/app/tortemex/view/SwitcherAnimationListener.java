package app.tortemex.view;

import android.view.animation.Animation;

import app.tortemex.anim.AnimationRepeatListener;
import com.netease.ccrlsdk.live.roomcontrollers.tortemex.widget.LivingToolSingleChatTextSwitcher;

/** Marks the switcher as scrolling when its animation starts and starts the marquee when it ends. */
public class SwitcherAnimationListener extends AnimationRepeatListener {
    public SwitcherAnimationListener(LivingToolSingleChatTextSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The scrolling flag is set when the animation starts; this listener never clears it.
        LivingToolSingleChatTextSwitcher.setScrolling(switcher, true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The marquee starts only once the animation has ended, not during it.
        LivingToolSingleChatTextSwitcher.startMarquee(switcher);
    }

    public final LivingToolSingleChatTextSwitcher switcher;
}
