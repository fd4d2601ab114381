/*
 * Base animation listener that ignores repeat events; subclasses implement only start and end.
 */
package app.tortemex.anim;

import android.view.animation.Animation;

public abstract class AnimationRepeatListener implements Animation.AnimationListener {

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
