/*
 * Watches the name field; only afterTextChanged acts, toggling the clear button and forwarding the
 * new text to the fragment.
 */
package app.live.record.auth.zhima.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class NameTextWatcher implements TextWatcher {
    public final AuthFillInfoFragment fragment;

    public NameTextWatcher(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is shown exactly when the field holds at least one character, so an
        // emptied field hides it.
        AuthFillInfoFragment.getDeleteNameButton(fragment).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // onNameChanged receives the live Editable itself, after the button state has already been
        // updated.
        fragment.onNameChanged(s);
    }
}
