/*
 * Clamps the bar's sweep angle to at most 360 degrees, then asks the bar to redraw; angles of 360
 * or less are left unchanged.
 */
package app.widget.circle;

import com.netease.cc.widget.CircleProgressBar;

public class CircleProgressResetter implements Runnable {
    public final CircleProgressBar bar;

    public CircleProgressResetter(CircleProgressBar circleProgressBar) {
        this.bar = circleProgressBar;
    }

    @Override
    public void run() {
        if (CircleProgressBar.getSweepAngle(this.bar) > 360.0f) {
            CircleProgressBar.setSweepAngle(this.bar, 360.0f);
        }
        this.bar.invalidate();
    }
}
