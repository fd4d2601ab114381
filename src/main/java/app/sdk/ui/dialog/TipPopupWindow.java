/*
 * PopupWindow with a log tag, a Builder holding its display settings and an optional Handler for
 * delayed work. Dismissing drops every pending Handler message and callback before closing, so
 * nothing queued runs afterwards.
 */
package app.sdk.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;

public class TipPopupWindow extends PopupWindow {

    public String tag;

    public Builder builder;

    @Nullable
    public Handler handler;

    public static void setBuilder(TipPopupWindow popup, Builder builder) {
        popup.builder = builder;
    }

    /**
     * Display settings with these defaults: fade animation, transparent background, wrap-content
     * size, top-start gravity, outside touches on and not focusable. The anchor is held weakly, so
     * it can be collected while the popup still holds the Builder.
     */
    public static class Builder<T extends Builder> {

        public int animStyle = R.style.fade_in_fade_out;
        public boolean outsideTouchable = true;
        public boolean focusable = false;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;


        public int xOffset;
        public Drawable background = new ColorDrawable(Color.TRANSPARENT);
        public WeakReference<View> anchor;
        public int gravity = Gravity.TOP | Gravity.START;

        public long duration;

        public static long getDuration(Builder builder) {
            return builder.duration;
        }
    }

    @Override
    public void dismiss() {
        // The handler is set to null, so later dismiss calls skip this step. super.dismiss runs
        // only while showing, but the log line is written every time.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (isShowing()) {
            super.dismiss();
        }
        CLog.i(tag, "PopupWindow: %s --- dismiss", tag);
    }

    /**
     * False when no anchor was set or its view has been collected; the builder must already be set
     * through setBuilder.
     */
    public final boolean isAnchorAlive() {
        return builder.anchor != null && builder.anchor.get() != null;
    }

    /**
     * WRAP_CONTENT yields an UNSPECIFIED spec, and any other value yields EXACTLY; for example,
     * 300 becomes EXACTLY 300.
     */
    public final int toMeasureSpec(int size) {
        int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.UNSPECIFIED :
                View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }
}
