/*
 * Shows an agreement page in a WebView with a check image and a next-step button, and reports
 * progress to the hosting activity through AuthCallback. onAttach requires the activity to
 * implement AuthCallback and stores it, and onDetach clears it, so every callback use is
 * null-checked. onCreateView wires listener objects that each receive this fragment, and then runs
 * the agreement load task. onCheckImageClick either debounces and runs the sign task when checked,
 * or builds a tip popup above the check image when not checked. The popup is dismissed on pause
 * and on destroy.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.sdk.ui.dialog.DebouncedClickListener;
import app.sdk.ui.dialog.DismissRunnable;
import app.sdk.ui.dialog.TipPopupWindow;
import app.live.helper.LiveAppUtils;
import app.sdk.resource.AppResHelper;
import app.lib.record.auth.zhima.listener.AgreementCheckClickListener;
import app.lib.record.auth.zhima.listener.LoadAgreementTask;
import app.lib.record.auth.zhima.listener.NextStepClickListener;
import app.lib.record.auth.zhima.listener.SignAgreementTask;
import app.live.record.auth.zhima.AuthCallback;
import app.lib.record.auth.zhima.AgreementTipPopupWindow;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cc.base.BaseFragment;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;

/**
 * @brief 签署协议界面
 */

public class AuthSignAgreementFragment extends BaseFragment{
    public WebView webView;
    public ImageView checkImage;
    public TextView nextButton;
    /**
     * Read by onCheckImageClick to choose between signing and showing the tip; written through
     * setChecked.
     */
    public boolean checked = false;
    /**
     * Uptime in milliseconds of the previous click made while checked; it is updated on every such
     * click, including ones that are skipped.
     */
    public long lastClickTime;
    public AuthCallback authCallback;

    /**
     * Static writer for the flag that returns the value it was given, so a caller can use it
     * inside an expression.
     */
    public static boolean setChecked(AuthSignAgreementFragment fragment, boolean checked) {
        fragment.checked = checked;
        return checked;
    }

    public static AuthCallback getAuthCallback(AuthSignAgreementFragment fragment) {
        return fragment.authCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tests the passed context but stores getActivity(); a host without AuthCallback fails at
        // once with IllegalArgumentException instead of failing later at a callback.
        if(context instanceof AuthCallback) {
            authCallback = (AuthCallback) getActivity();
        } else {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks or tasks arriving after detach skip the callback through the null
        // checks.
        authCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.ccrlsdk_fragment_zhima_sign_agreement, container, false);
        webView = view.findViewById(R.id.content_view);
        checkImage = view.findViewById(R.id.img_zhima_sign_agreement_check);
        nextButton = view.findViewById(R.id.tv_auth_next_step);
        nextButton.setOnClickListener(new NextStepClickListener(this));
        webView.setWebChromeClient(new WebChromeClient());
        // The callback is notified when the view is built, and again on each signing click that is
        // not skipped.
        if(authCallback != null){
            authCallback.onAgreementReady();
        }
        // The Boolean false tag on the check image is what onCheckImageClick requires before it
        // will build the tip popup.
        checkImage.setTag(false);
        checkImage.setOnClickListener(new AgreementCheckClickListener(this));
        nextButton.setTag(false);
        // run() is called directly, so the load task runs on the current thread rather than being
        // scheduled.
        new LoadAgreementTask(this).run();
        return view;
    }

    public void onCheckImageClick(View v){
        if(checked) {
            long currentTime = SystemClock.uptimeMillis();
            // Clicks less than 600 ms after the previous one are skipped, and each click restarts
            // the window: taps at 0, 500 and 1000 ms sign only once.
            boolean withinInterval = DebouncedClickListener.isWithinInterval(lastClickTime, currentTime, 600);
            lastClickTime = currentTime;
            if(!withinInterval) {
                if(authCallback != null) {
                    authCallback.onAgreementReady();
                }
                new SignAgreementTask(this).run();
            }
        } else {
            // popup must still be null, and this method never clears it, so the tip is built at
            // most once for the fragment's lifetime.
            if(checkImage.getTag() instanceof Boolean && !((Boolean) checkImage.getTag()) && popup == null){
                // 未勾选协议时在勾选框上方弹出提示
                popup = new AgreementTipPopupWindow(checkImage);
                AgreementTipPopupWindow tipPopup = popup;
                View anchor;
                // The assignment to anchor inside the condition relies on short-circuit order: the
                // anchor is read only after isAnchorAlive passes, and then it must be attached,
                // visible and have a nonzero size.
                boolean anchorReady = tipPopup.isAnchorAlive()
                        && (anchor = (View) tipPopup.builder.anchor.get()).getWindowToken() != null
                        && anchor.getVisibility() == View.VISIBLE
                        && anchor.getWidth() > 0 && anchor.getHeight() > 0;
                if(anchorReady) {
                    // Measures the content first so its measured height can be used to place the
                    // popup above the anchor.
                    tipPopup.getContentView().measure(tipPopup.toMeasureSpec(tipPopup.builder.width),
                            tipPopup.toMeasureSpec(tipPopup.builder.height));
                    Rect rect = new Rect();
                    View anchorView = tipPopup.isAnchorAlive() ? (View) tipPopup.builder.anchor.get() : null;
                    anchorView.getGlobalVisibleRect(rect);
                    // If dp2px(30) gives 60 and dp2px(5.5) gives 11, an anchor at left 100 and top
                    // 800 with content height 120 places the popup at x 40 and y 800 - 120 - 11 =
                    // 669.
                    int x = rect.left - AppResHelper.dp2px(30.0F);
                    int y = rect.top - tipPopup.getContentView().getMeasuredHeight() - AppResHelper.dp2px(5.5F);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) tipPopup.arrowView.getLayoutParams();
                    int offset = AppResHelper.dp2px(30.0F);
                    // Centres the arrow over the anchor: the popup starts offset pixels left of
                    // the anchor, so with anchor width 60, offset 60 and arrow width 20 the margin
                    // is 30 + 60 - 10 = 80.
                    layoutParams.setMarginStart(rect.width() / 2 + offset - tipPopup.arrowView.getMeasuredWidth() / 2);
                    layoutParams.gravity = Gravity.START;
                    tipPopup.arrowView.setLayoutParams(layoutParams);
                    if(tipPopup.isAnchorAlive()) {
                        if(tipPopup.isAnchorAlive()) {
                            ((View) tipPopup.builder.anchor.get()).getContext();
                        }
                        tipPopup.showAtLocation((View) tipPopup.builder.anchor.get(), tipPopup.builder.gravity, x, y);
                        String logTag = tipPopup.tag;
                        CLog.i(logTag, "PopupWindow: %s --- show", logTag);
                        // A positive builder duration schedules a DismissRunnable on a main-looper
                        // handler, so the tip hides itself after that many milliseconds.
                        if(TipPopupWindow.Builder.getDuration(tipPopup.builder) > 0L) {
                            tipPopup.handler = new Handler(Looper.getMainLooper());
                            tipPopup.handler.postDelayed(new DismissRunnable(tipPopup),
                                    TipPopupWindow.Builder.getDuration(tipPopup.builder));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a tip that is still showing so it does not outlive the fragment.
        if(popup != null && popup.isShowing()){
            popup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(popup != null && popup.isShowing()){
            popup.dismiss();
        }
        super.onPause();
    }

    /**
     * Created only by onCheckImageClick, so it stays null until the first unchecked click that
     * passes the tag test.
     */
    public AgreementTipPopupWindow popup;
}
