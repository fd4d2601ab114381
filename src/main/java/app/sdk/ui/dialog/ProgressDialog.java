/*
 * Shows a full-window progress dialog whose CircleProgressBar runs while it is visible. show
 * starts the bar after the window appears, and dismiss stops it after closing. On each show a
 * ProgressShowListener plays the effectType animation on dialogLayout. dismiss does nothing when
 * the dialog is not showing or when its Activity is finishing or destroyed.
 */
package app.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.animation.BaseAnimator;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.utils.anim.EffectsType;
import com.netease.cc.widget.CircleProgressBar;
import com.netease.ccrecordlivesdk.R;

public class ProgressDialog extends Dialog implements DialogInterface{

    public View contentView;
    public RelativeLayout dialogLayout;
    public CircleProgressBar progressBar;
    public TextView messageView;
    public EffectsType effectType = EffectsType.SlideBottom;
    public int animDuration = 250;

    public ProgressDialog(Context context) {
        super(context,R.style.dialog_tran);
        initView(context);
    }

    public static EffectsType getEffectType(ProgressDialog dialog) {
        return dialog.effectType;
    }

    @Override
    public void dismiss() {
        // A dismiss while not showing only writes a log line and returns.
        if(!isShowing()) {
            CLog.i("NiftyProgressDialogBuilder", "dismiss dialog but \"dialog isn't showing\"!");
            return;
        }


        // Finds the owning Activity. Dialog wraps the given context in a ContextThemeWrapper, so
        // the usual route is the ContextWrapper branch, whose base is the context passed to the
        // constructor. Only one level is unwrapped.
        Context context = null;

        if(getContext() instanceof Activity) {
            context = getContext();
        } else if(getContext() instanceof ContextWrapper) {
            context = ((ContextWrapper)getContext()).getBaseContext();
        }

        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // With the Activity finishing or destroyed, the window is left alone and the bar is
            // not stopped.
            if(!activity.isFinishing()
                    && !activity.isDestroyed()) {
                super.dismiss();
                progressBar.stop();
            } else {
                CLog.i("NiftyProgressDialogBuilder", "dismiss dialog but \"View not attached to window manager\"!");
                return;
            }
        } else {
            // No Activity was found, for example with an application context, so the dialog is
            // dismissed directly.
            super.dismiss();
            progressBar.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void show() {

        try {
            // The bar starts only after super.show returns; any Throwable from either call is
            // logged and not rethrown.
            super.show();
            progressBar.start();
        } catch(Throwable e) {
            Log.e("NiftyProgressDialogBuilder", e, true );
        }
    }

    /**
     * The duration is made non-negative as in EffectDialog; type must not be null here.
     */
    public final void applyEffect(EffectsType type) {
        BaseAnimator animator = type.getAnimator();
        animator.duration = Math.abs(animDuration);
        animator.startAnimation(dialogLayout);
    }

    public final void initView(Context context) {
        // Inflated with the application context, so these views get the application theme rather
        // than the dialog theme.
        contentView = View.inflate(context.getApplicationContext(), R.layout.ccrlsdk_layout_effect_progress_dialog, null);
        dialogLayout = contentView.findViewById(R.id.layout_dialog);
        progressBar = contentView.findViewById(R.id.pb_dialog);
        messageView = contentView.findViewById(R.id.text_dialog_message);

        setContentView(contentView);

        setOnShowListener(new ProgressShowListener(this));

    }

    /**
     * Same setup as the other constructor, with a caller-chosen theme in place of dialog_tran.
     */
    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public static void setEffectType(ProgressDialog dialog, EffectsType type) {
        dialog.applyEffect(type);
    }
}
