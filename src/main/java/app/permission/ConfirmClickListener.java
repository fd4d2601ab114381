package app.permission;

import app.sdk.ui.dialog.EffectDialog;
import app.core.module.action.confirm.ConfirmAction;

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
        // A null listener is skipped; a non-null one must also be a ConfirmAction, or the cast
        // throws before the dismiss.
        if (this.listener != null) {
            ((ConfirmAction)this.listener).onConfirm();
        }
        this.dialog.dismiss();
    }
}
