/*
 * Keyboard action handler for the JavaScript input dialog that submits the input when the send
 * action fires.
 */
package app.web.js;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.netease.ccrlsdk.web.js.JsInputDialogFragment;

public class JsInputEditorActionListener implements TextView.OnEditorActionListener {
    public final JsInputDialogFragment fragment;

    public JsInputEditorActionListener(JsInputDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            JsInputDialogFragment.submitInput(fragment);
        }
        // Returns true for every action, so the editor's default handling never runs, even for
        // actions other than send.
        return true;
    }
}
