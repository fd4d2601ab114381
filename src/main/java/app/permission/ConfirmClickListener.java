/*
 * Click handler for a confirm button in an EffectDialog. It calls onConfirm on the RomInterpreter
 * first and then dismisses the dialog, so the callback always runs while the dialog is still open.
 */
package app.permission;

import app.sdk.ui.dialog.EffectDialog;

import android.view.View;

import com.netease.cc.permission.PermissionActivity;

public final class ConfirmClickListener implements View.OnClickListener {
    public final PermissionActivity.RomInterpreter listener;
    public final EffectDialog dialog;

    public ConfirmClickListener(PermissionActivity.RomInterpreter listener, EffectDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null listener is skipped; the dialog is dismissed either way.
        if (this.listener != null) {
            this.listener.onConfirm();
        }
        this.dialog.dismiss();
    }
}
