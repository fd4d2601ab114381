/*
 * Popup anchored to a view and configured in the constructor from a fresh TipPopupWindow.Builder.
 * The builder's default fields supply the size, background, touch and focus behavior and the
 * animation style.
 */
package app.lib.record.auth.zhima;

import app.sdk.ui.dialog.TipPopupWindow;

import android.view.LayoutInflater;
import android.view.View;

import com.netease.ccrecordlivesdk.R;

import java.lang.ref.WeakReference;

/**
 * 未勾选协议时在勾选框上方显示的提示，3秒后自动消失
 */
public class AgreementTipPopupWindow extends TipPopupWindow {

    public View arrowView;

    public AgreementTipPopupWindow(View anchor) {
        tag = "AgreementTipPopupWindow";
        builder = new TipPopupWindow.Builder();
        // Only a weak reference to the anchor is kept, so the popup does not keep the view alive.
        builder.anchor = new WeakReference<>(anchor);
        builder.duration = 3000L;
        setContentView(LayoutInflater.from(anchor.getContext()).inflate(R.layout.ccrlsdk_popup_agreement_tip, null));
        setWidth(builder.width);
        setHeight(builder.height);
        // This lookup needs setContentView to have run first, otherwise the arrow view would not
        // be found.
        arrowView = getContentView().findViewById(R.id.img_tip_arrow);
        setBackgroundDrawable(builder.background);
        setOutsideTouchable(builder.outsideTouchable);
        setFocusable(builder.focusable);
        setAnimationStyle(builder.animStyle);
    }
}
