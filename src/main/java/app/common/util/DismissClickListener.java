/*
 * Click listener that dismisses the given effect dialog and then calls ServiceHolder.stop(), so
 * one tap does both, in that order.
 */
package app.common.util;

import app.manager.ServiceHolder;
import app.sdk.ui.dialog.EffectDialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final EffectDialog dialog;

    public DismissClickListener(EffectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ServiceHolder.stop();
    }
}
