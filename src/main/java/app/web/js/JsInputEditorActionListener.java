package app.web.js;

import android.view.KeyEvent;
import android.widget.TextView;

import com.netease.ccrlsdk.web.js.JsInputDialogFragment;

public class JsInputEditorActionListener implements TextView.OnEditorActionListener {
    public final JsInputDialogFragment fragment;

    public JsInputEditorActionListener(JsInputDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 4 is EditorInfo.IME_ACTION_SEND
        if (i == 4) {
            JsInputDialogFragment.submitInput(fragment);
        }
        // Always reports the action as handled, so other IME actions are consumed without
        // submitting.
        return true;
    }
}
