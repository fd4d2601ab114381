/*
 * Shows a text input for a web page and hands the typed text back through the event bus. The
 * caller passes an input id, initial text, hint and style to show. onCreate applies a title-less
 * dialog style, and onCreateView fills the EditText from the stored fields. The send key and the
 * content-area, confirm and cancel clicks go to listener classes that receive this fragment.
 * submitInput posts the text tagged with inputId and closes the dialog.
 */
package com.netease.ccrlsdk.web.js;

import app.sdk.web.bridge.js.event.KeyboardInputEvent;
import app.web.js.JsInputClickListener;
import app.web.js.JsInputEditorActionListener;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页请求的客户端输入框，提交后以 KeyboardInputEvent 回传
 */
public class JsInputDialogFragment extends DialogFragment {

    public String inputId;
    public String content;
    public String hint;
    public int style;
    public EditText inputView;

    /**
     * The fields must be set before show, because onCreateView reads them when the dialog view is
     * built.
     */
    public void show(FragmentManager manager, String id, String content, String hint, int style) {
        this.inputId = id;
        this.content = content;
        this.hint = hint;
        this.style = style;
        show(manager, "JsInputDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_tran);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ccrlsdk_dialog_js_input, container, false);
        inputView = (EditText) root.findViewById(R.id.et_js_input);
        inputView.setText(content);
        inputView.setHint(hint);
        // The keyboard offers a Send action, which reaches the editor-action listener as
        // IME_ACTION_SEND.
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputView.setOnEditorActionListener(new JsInputEditorActionListener(this));
        JsInputClickListener clickListener = new JsInputClickListener(this);
        root.findViewById(R.id.fl_content).setOnClickListener(clickListener);
        root.findViewById(R.id.text_confirm).setOnClickListener(clickListener);
        root.findViewById(R.id.text_cancel).setOnClickListener(clickListener);
        return root;
    }

    public static void submitInput(JsInputDialogFragment fragment) {
        // Posts an empty string if the view was never created, so the receiver always gets
        // non-null text.
        String text = fragment.inputView == null ? "" : fragment.inputView.getText().toString();
        EventBus.getDefault().post(new KeyboardInputEvent(fragment.inputId, text));
        fragment.dismiss();
    }
}
