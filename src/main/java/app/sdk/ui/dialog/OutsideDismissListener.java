/*
 * Debounced click handler for the dialog layout. It dismisses only when both the cancelable and
 * canceledOnTouchOutside fields are true, as set through setCancelable2 and
 * setCanceledOnTouchOutside2.
 */
package app.sdk.ui.dialog;

import android.view.View;

public class OutsideDismissListener extends DebouncedClickListener {

    public final EffectDialog dialog;

    public OutsideDismissListener(EffectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        if (EffectDialog.isCancelable(dialog) && EffectDialog.isCanceledOnTouchOutside(dialog)) {
            dialog.dismiss();
        }
    }
}
