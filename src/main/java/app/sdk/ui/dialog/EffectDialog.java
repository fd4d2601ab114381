/*
 * Builds a configurable alert dialog. The constructor inflates one layout and caches its views,
 * and chained setters fill in the title, message, buttons and custom content. Before displaying,
 * show recomputes the button backgrounds from which buttons are visible. An EffectShowListener
 * plays the effectType animation on dialogLayout when the dialog appears, and clicks on
 * dialogLayout and on the close button go through debounced listeners. The cancel flags are
 * mirrored in fields for OutsideDismissListener, and while attached the dialog listens on the
 * event bus for logout.
 */
package app.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.DeviceInfo;
import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.ui.animation.BaseAnimator;
import app.common.base.module.util.StringUtils;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.event.login.LoginOutEvent;
import com.netease.cc.utils.anim.EffectsType;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EffectDialog extends Dialog implements DialogInterface {

    public TextView messageView;

    public Button positiveButton;
    public Button negativeButton;
    public Button middleButton;

    public TextView titleView;
    public View titleSpace;

    public FrameLayout customLayout;

    public LinearLayout contentLayout;
    public RelativeLayout dialogLayout;

    /**
     * Called from onBackPressed before the default back handling; when null, only the default
     * runs.
     */
    public BackPressListener backListener;

    public View closeButton;

    public LinearLayout titleLayout;

    public View separator1;

    public View separator2;
    public View customBottomLine;
    /**
     * Duration handed to the animator; applyEffect uses its absolute value.
     */
    public int animDuration = 250;
    /**
     * Entrance animation played by EffectShowListener each time the dialog is shown.
     */
    public EffectsType effectType = EffectsType.SlideBottom;
    /**
     * Mirror of the Dialog cancelable setting, updated by setCancelable2 and read by
     * OutsideDismissListener.
     */
    public boolean cancelable = true;

    /**
     * Mirror of the outside-touch setting, updated by setCanceledOnTouchOutside2 and read by
     * OutsideDismissListener.
     */
    public boolean canceledOnTouchOutside = true;
    //登出时取消,默认不取消
    public boolean dismissOnLogout = false;

    /**
     * The theme comes from dialogTheme before anything is inflated. Every view field is looked up
     * here once, so the setters rely on the layout defining these ids.
     */
    public EffectDialog(Context context) {
        super(context, dialogTheme(context));
        View view = View.inflate(context, R.layout.ccrlsdk_layout_effect_dialog, null);
        titleView = view.findViewById(R.id.text_dialog_title);
        TextView messageTitleView = view.findViewById(R.id.text_dialog_message_title);
        messageView = view.findViewById(R.id.text_dialog_message);
        closeButton = view.findViewById(R.id.iv_btn_close);

        // buttons
        LinearLayout btnLayout = view.findViewById(R.id.layout_btn);
        positiveButton = view.findViewById(R.id.btn_dialog_positive);
        negativeButton = view.findViewById(R.id.btn_dialog_negative);
        middleButton = view.findViewById(R.id.btn_dialog_middle);
        separator1 = view.findViewById(R.id.separator1);
        separator2 = view.findViewById(R.id.separator2);
        dialogLayout = view.findViewById(R.id.layout_dialog);
        titleLayout = view.findViewById(R.id.layout_dialog_title);
        contentLayout = view.findViewById(R.id.layout_dialog_content);

        customLayout = view.findViewById(R.id.layout_dialog_custom);
        LinearLayout showDialogLayout = view.findViewById(R.id.layout_show_dialog);
        FrameLayout customLayoutBom = view
                .findViewById(R.id.layout_dialog_custom_bottom);
        customBottomLine = view
                .findViewById(R.id.layout_dialog_custom_bottom_line);
        titleSpace = view.findViewById(R.id.title_space);
        // dialogLayout is sized after the content is set. The cast requires its parent to be a
        // FrameLayout.
        setContentView(view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogLayout
                .getLayoutParams();
        // Width is the shorter screen side, so a 1080 by 1920 screen gives 1080 in both
        // orientations.
        params.width = Math.min(DeviceInfo.getScreenWidth(getContext()),DeviceInfo.getScreenHeight(getContext()));
        params.gravity = Gravity.CENTER;
        dialogLayout.setLayoutParams(params);

        // The show listener runs the entrance animation. Clicks on dialogLayout dismiss only when
        // both cancel fields allow it, while the close button dismisses regardless.
        setOnShowListener(new EffectShowListener(this));
        dialogLayout.setOnClickListener(new OutsideDismissListener(this));
        closeButton.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Uses the given Activity, or the top Activity when the context is not one. If that Activity's
     * visible frame starts below the top edge (rect.top > 0), dialog_tran is returned. With no
     * Activity, or a frame starting at 0, dialog_tran_no_statusBar is returned.
     */
    private static int dialogTheme(Context context) {
        Activity activity;

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = AppContext.getTopActivity();
        }

        boolean noStatusBar = false;

        if (activity != null) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.top > 0) {
                noStatusBar = true;
            }
        }
        return noStatusBar ? R.style.dialog_tran : R.style.dialog_tran_no_statusBar;
    }

    /**
     * Static accessors through which EffectShowListener and OutsideDismissListener read the
     * fields.
     */
    public static EffectsType getEffectType(EffectDialog dialog) {
        return dialog.effectType;
    }

    public static boolean isCancelable(EffectDialog dialog) {
        return dialog.cancelable;
    }

    public static boolean isCanceledOnTouchOutside(EffectDialog dialog) {
        return dialog.canceledOnTouchOutside;
    }

    /**
     * A null title hides the title row and shows titleSpace unless a custom view is present. A
     * non-null title is shown and the message colour becomes #666666; without a title it is
     * #333333. setCustomView also hides titleSpace, so the two calls work in either order.
     */
    public EffectDialog setDialogTitle(CharSequence title) {
        titleLayout.setVisibility(title == null ? View.GONE : View.VISIBLE);
        if (titleSpace != null) {
            titleSpace
                    .setVisibility((title != null || hasCustomView()) ? View.GONE : View.VISIBLE);
        }
        if (title != null) {
            if (messageView != null) {
                messageView.setTextColor(StringUtils.parseColor("#666666"));
            }
        } else {
            if (messageView != null) {
                messageView.setTextColor(StringUtils.parseColor("#333333"));
            }
        }
        if (title != null) {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * After closing, all three buttons are hidden, so a reused instance shows only the buttons set
     * again before its next show.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        middleButton.setVisibility(View.GONE);
    }

    public interface BackPressListener {
        void onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            backListener.onBackPressed();
        }
        // Runs after the listener, so the dialog is still cancelled only when it is cancelable.
        super.onBackPressed();
    }

    /**
     * The dialog window fills the screen; the visible width comes from dialogLayout's params set
     * in the constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show. Paired with unregisterBus in onDetachedFromWindow.
        LiveAppUtils.registerBus(this);
    }

    /**
     * Leaves the bus on detach, so a dismissed dialog stops receiving LoginOutEvent.
     */
    @Override
    public void onDetachedFromWindow() {
        LiveAppUtils.unregisterBus(this);
        super.onDetachedFromWindow();
    }

    /**
     * Delivered on the main thread; the dialog closes on logout only when dismissOnLogout has been
     * set to true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginOutEvent event) {
        if (dismissOnLogout) {
            this.dismiss();
        }
    }

    /**
     * Backgrounds are computed first so they match the buttons the setters made visible. An
     * exception from either step is logged and not rethrown, so the caller gets no exception.
     */
    @Override
    public void show() {
        try {
            updateButtonBackgrounds();
            super.show();
        } catch (Exception e) {
            CLog.e("NiftyDialogBuilder", e);
        }
    }

    /**
     * Starts the animation for the given type right away; the effectType field is left unchanged.
     */
    public static void setEffectType(EffectDialog dialog, EffectsType type) {
        dialog.applyEffect(type);
    }

    /**
     * A null type plays nothing. The duration is made non-negative, so -250 becomes 250.
     */
    public final void applyEffect(EffectsType type) {
        if (type == null) {
            return;
        }
        BaseAnimator animator = type.getAnimator();
        animator.duration = Math.abs(animDuration);
        animator.startAnimation(dialogLayout);
    }

    /**
     * True once setCustomView or setCustomView2 has added a child to customLayout.
     */
    public boolean hasCustomView() {
        return (customLayout != null && customLayout.getChildCount() > 0);
    }

    /**
     * Gives each visible button a background based on which other buttons are visible. A lone
     * button gets the _lr drawable. Positive with another button gets _l, and negative with
     * another gets _r. Middle gets _r beside only positive, _l beside only negative, and the plain
     * drawable beside both. Example: with positive and negative only, positive gets _l, negative
     * gets _r, separator1 is shown, and separator2 copies middle's GONE. This method never hides
     * separator1.
     */
    public final void updateButtonBackgrounds() {
        final Resources res = getContext().getResources();
        if (positiveButton.getVisibility() == View.VISIBLE) {
            if (middleButton.getVisibility() == View.VISIBLE
                    || negativeButton.getVisibility() == View.VISIBLE) {
                separator1.setVisibility(View.VISIBLE);
                LiveAppUtils.setViewBackground(positiveButton,
                        res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_l));
            } else {
                LiveAppUtils.setViewBackground(positiveButton,
                        res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
            }
        }
        if (middleButton.getVisibility() == View.VISIBLE) {
            if (positiveButton.getVisibility() == View.VISIBLE
                    || negativeButton.getVisibility() == View.VISIBLE) {
                if (positiveButton.getVisibility() == View.VISIBLE
                        && negativeButton.getVisibility() == View.VISIBLE) {
                    LiveAppUtils.setViewBackground(middleButton,
                            res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog));
                } else if (positiveButton.getVisibility() == View.VISIBLE) {
                    LiveAppUtils.setViewBackground(middleButton,
                            res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_r));
                } else if (negativeButton.getVisibility() == View.VISIBLE) {
                    LiveAppUtils.setViewBackground(middleButton,
                            res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_l));
                }

            } else {
                LiveAppUtils.setViewBackground(middleButton,
                        res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
            }
        }

        if (negativeButton.getVisibility() == View.VISIBLE) {
            if (positiveButton.getVisibility() == View.VISIBLE
                    || middleButton.getVisibility() == View.VISIBLE) {
                separator2.setVisibility(middleButton.getVisibility());
                LiveAppUtils.setViewBackground(negativeButton,
                        res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_r));
            } else {
                LiveAppUtils.setViewBackground(negativeButton,
                        res.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
            }
        }
    }

    /**
     * Null or empty text leaves the button as it was, whereas setNegativeButton hides its button
     * in that case.
     */
    public EffectDialog setPositiveButton(CharSequence text) {
        if (text != null && !StringUtils.isEmpty(text.toString())) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
        }
        return this;
    }

    /**
     * A null message hides the whole content area; a non-null one shows it.
     */
    public EffectDialog setMessage(CharSequence message) {
        contentLayout.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (message != null) {
            messageView.setText(message);
        }
        return this;
    }

    public EffectDialog setNegativeButton(CharSequence text) {
        if (text != null && !StringUtils.isEmpty(text.toString())) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        return this;
    }

    public EffectDialog setNegativeTextColor() {
        negativeButton.setTextColor(getContext().getResources().getColor(R.color.color_0093fb));
        return this;
    }

    /**
     * Overload chosen for Spanned arguments; it behaves the same as the CharSequence version.
     */
    public EffectDialog setMessage(Spanned message) {
        contentLayout.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (message != null) {
            messageView.setText(message);
        }
        return this;
    }

    public EffectDialog setPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Like setCustomView, but it also zeroes customLayout's margins and hides the bottom line. The
     * cast requires customLayout to sit in a LinearLayout.
     */
    public EffectDialog setCustomView2(View view) {
        contentLayout.setVisibility(View.GONE);
        // Any earlier custom view is removed, so customLayout holds only one.
        if (customLayout.getChildCount() > 0) {
            customLayout.removeAllViews();
        }
        customLayout.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customLayout
                .getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        customBottomLine.setVisibility(View.GONE);
        if (titleSpace != null) {
            titleSpace.setVisibility(View.GONE);
        }
        return this;
    }

    public EffectDialog setNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public EffectDialog setBackListener(BackPressListener listener) {
        backListener = listener;
        return this;
    }

    public EffectDialog setPositiveTextColor() {
        positiveButton.setTextColor(getContext().getResources().getColor(R.color.color_0093fb));
        return this;
    }

    /**
     * A null view changes nothing. Otherwise the message area is hidden and the view replaces any
     * earlier one.
     */
    public EffectDialog setCustomView(View view) {
        if (view != null) {
            contentLayout.setVisibility(View.GONE);
            if (customLayout.getChildCount() > 0) {
                customLayout.removeAllViews();
            }
            customLayout.addView(view);
            if (titleSpace != null) {
                titleSpace.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Both the field and the Dialog setting are updated, because OutsideDismissListener reads only
     * the field. Calling setCancelable alone would leave the two out of step.
     */
    public EffectDialog setCancelable2(boolean flag) {
        cancelable = flag;
        setCancelable(flag);
        return this;
    }

    /**
     * Keeps the field and the Dialog setting together for the same reason as setCancelable2.
     */
    public EffectDialog setCanceledOnTouchOutside2(boolean cancel) {
        canceledOnTouchOutside = cancel;
        setCanceledOnTouchOutside(cancel);
        return this;
    }
}
