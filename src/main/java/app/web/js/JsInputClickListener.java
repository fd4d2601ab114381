/*
 * Debounced click handler for the JavaScript input dialog. A tap on the content area or the cancel
 * button dismisses the dialog, and the confirm button submits the typed text through the
 * fragment's static submitInput helper.
 */
package app.web.js;

import android.view.View;

import app.sdk.ui.dialog.DebouncedClickListener;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.JsInputDialogFragment;

public class JsInputClickListener extends DebouncedClickListener {

    public final JsInputDialogFragment fragment;

    public JsInputClickListener(JsInputDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSingleClick(View view) {
        int id = view.getId();
        if (id == R.id.fl_content) {
            fragment.dismiss();
        } else if (id == R.id.text_confirm) {
            JsInputDialogFragment.submitInput(fragment);
        } else if (id == R.id.text_cancel) {
            fragment.dismiss();
        }
    }
}
