/*
 * Dismisses the given EffectDialog on a click, subject to the 600 ms debounce of
 * DebouncedClickListener.
 */
package app.sdk.ui.dialog;

import android.view.View;

public class DismissClickListener extends DebouncedClickListener {

    public final EffectDialog dialog;

    public DismissClickListener(EffectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        dialog.dismiss();
    }
}
