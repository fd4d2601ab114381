/*
 * One animation step for the bar. It advances the sweep angle by the bar's step and wraps it to 0
 * once it exceeds 360. If the spin handler exists, it reposts the bar's spin runnable after 15 ms,
 * then redraws.
 */
package app.widget.circle;

import com.netease.cc.widget.CircleProgressBar;

public class CircleProgressRotator implements Runnable {
    public final CircleProgressBar bar;

    public CircleProgressRotator(CircleProgressBar circleProgressBar) {
        this.bar = circleProgressBar;
    }

    @Override
    public void run() {
        CircleProgressBar.setSweepAngle(this.bar, CircleProgressBar.getSweepAngle(this.bar) + CircleProgressBar.getSweepStep(this.bar));
        // Example: an angle of 355 with a step of 10 becomes 365, which exceeds 360 and wraps to
        // 0; an angle of exactly 360 is kept for one frame.
        if (CircleProgressBar.getSweepAngle(this.bar) > 360.0f) {
            CircleProgressBar.setSweepAngle(this.bar, 0.0f);
        }
        // With a null spin handler nothing further is posted, so the cycle ends after this redraw.
        if (CircleProgressBar.getSpinHandler(this.bar) != null) {
            CircleProgressBar.getSpinHandler(this.bar).postDelayed(CircleProgressBar.getSpinRunnable(this.bar), 15);
        }
        this.bar.invalidate();
    }
}
