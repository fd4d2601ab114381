/*
 * Plays the dialog's entrance animation when it is shown, by passing its current effectType back
 * through setEffectType, which only starts the animation.
 */
package app.sdk.ui.dialog;

import android.content.DialogInterface;

public class EffectShowListener implements DialogInterface.OnShowListener {

    public final EffectDialog dialog;

    public EffectShowListener(EffectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        EffectDialog.setEffectType(this.dialog, EffectDialog.getEffectType(this.dialog));
    }
}
