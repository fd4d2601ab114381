/*
 * Plays the progress dialog's effectType animation each time it is shown, through setEffectType,
 * which starts the animation without storing the type.
 */
package app.sdk.ui.dialog;

import android.content.DialogInterface;

public class ProgressShowListener implements DialogInterface.OnShowListener {

    public final ProgressDialog dialog;

    public ProgressShowListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ProgressDialog.setEffectType(this.dialog, ProgressDialog.getEffectType(this.dialog));
    }
}
