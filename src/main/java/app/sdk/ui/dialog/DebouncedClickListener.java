/*
 * Click listener that drops any click arriving within 600 ms of the previous one and passes the
 * rest to onSingleClick.
 */
package app.sdk.ui.dialog;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();

        boolean withinInterval = isWithinInterval(lastClickTime, now, 600);

        // The time is stored even for dropped clicks. After an accepted tap at t, taps at t+500
        // and t+1000 are both dropped, because each is measured from the tap before it.
        lastClickTime = now;

        if (withinInterval) return;

        onSingleClick(v);
    }

    public static boolean isWithinInterval(long last, long now, long threshold) {
        // The bound is inclusive: a gap of exactly 600 ms still counts as too soon.
        return (now - last) <= threshold;
    }

    public abstract void onSingleClick(View v);
}
