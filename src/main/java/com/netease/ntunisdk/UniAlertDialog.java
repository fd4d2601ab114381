/*
 * Shows a custom-layout message dialog on an Activity, with optional confirm and cancel buttons.
 * alert() posts to the UI thread, where alertImpl builds and shows the dialog, swaps in the
 * ntunisdk_scanner_dialog layout and wires each button to call its listener and then dismiss. A
 * button whose text is null is hidden together with the separator, and the back key runs the
 * cancel action only when a cancel button exists.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.l10.R;

public class UniAlertDialog {
    /**
     * The Activity supplies both the UI thread to post to and the window the dialog attaches to.
     */
    private final Activity mContext;
    public UniAlertDialog(Activity activity) {
        mContext = activity;
    }

    /**
     * Short form with no cancel button, so only the confirm button shows and the back key is left
     * to cancelable.
     */
    public void alert(final String text, final String okText, final DialogInterface.OnClickListener okListener, final boolean cancelable) {
        alert(text, okText, null, okListener, null, cancelable);
    }

    /**
     * @param text           消息主体
     * @param okText         确定按钮的文本
     * @param cancelText     取消按钮的文本
     * @param okListener     确定按钮的回调
     * @param cancelListener 取消按钮的回调
     * @param cancelable     true 可以通过返回键取消; false.
     */
    public void alert(final String text, final String okText, final String cancelText, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener, final boolean cancelable) {
        // Posting to the UI thread lets callers on any thread use alert(); the dialog appears
        // later, not before this returns.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertImpl(text, okText, cancelText, okListener, cancelListener, cancelable);
            }
        });
    }

    public void alertImpl(final String text, final String ok_text, final String cancel_text, final DialogInterface.OnClickListener ok_listener, final DialogInterface.OnClickListener cancel_listener, final boolean cancelable) {
        // An empty or null message shows nothing and calls no listener.
        if (TextUtils.isEmpty(text))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(cancelable);
        final AlertDialog alert = builder.create();
        // show() must come before setContentView, because the dialog builds its default content
        // when first shown and setting the layout afterwards replaces it. A BadTokenException, as
        // when the activity window is gone, ends silently.
        try {
            alert.show();
        }catch (android.view.WindowManager.BadTokenException e){
            return;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        alert.setContentView(R.layout.ntunisdk_scanner_dialog);

        // Clears the default window background so that only the custom layout is drawn.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.getWindow().setGravity(Gravity.CENTER);

        ((TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_message)).setText(text);

        View ok_cancel_sep = alert.findViewById(R.id.ntunisdk_scanner_alert_sep);
        TextView positive = alert.findViewById(R.id.ntunisdk_scanner_alert_btn_positive);
        // With a null ok_listener the button still works and only dismisses.
        if (ok_text != null) {
            positive.setText(ok_text);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ok_listener != null)
                        ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    alert.dismiss();
                }
            });
            positive.setVisibility(View.VISIBLE);
        } else {// 如果 text 为 null 就隐藏 positive 和 sep
            ok_cancel_sep.setVisibility(View.GONE);
            positive.setVisibility(View.GONE);
        }

        TextView negative = alert.findViewById(R.id.ntunisdk_scanner_alert_btn_negative);
        if (cancel_text != null) {
            // One runnable is shared by the button and the back key, so both take the same path.
            final Runnable cancel = new Runnable() {
                @Override
                public void run() {//如果cancel为null, 就认为是negative, 按了就dismiss
                    if (cancel_listener != null)
                        cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    alert.dismiss();
                }
            };
            negative.setText(cancel_text);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel.run();
                }
            });
            negative.setVisibility(View.VISIBLE);
            // Registered only when a cancel button is shown; without one, back behaves as
            // cancelable allows.
            addOnBackPressedListener(alert, cancel);
        } else {// 隐藏 negative 和 sep
            ok_cancel_sep.setVisibility(View.GONE);
            negative.setVisibility(View.GONE);
        }
    }

    private void addOnBackPressedListener(AlertDialog dialog, final Runnable cancel) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Any back key event is consumed and runs cancel; other keys return false to keep
                // the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancel.run();
                    return true;
                }
                return false;
            }
        });
    }


}
