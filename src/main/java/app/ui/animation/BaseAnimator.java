/*
 * Subclasses supply the animators. startAnimation plays them all together with one shared duration
 * and does nothing for a null view.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 弹框进场动画基类，子类给出具体的属性动画
 */
public abstract class BaseAnimator {

    public long duration = 250;

    public abstract Animator[] createAnimators(View view);

    public void startAnimation(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(createAnimators(view));
        // Math.abs keeps a negative duration from reaching setDuration, which rejects negatives.
        set.setDuration(Math.abs(duration));
        set.start();
    }
}
