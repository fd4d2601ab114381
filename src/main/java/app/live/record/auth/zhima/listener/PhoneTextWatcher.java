/*
 * Watches the phone field and keeps the clear button and the next-step button in step with its
 * text on every edit.
 */
package app.live.record.auth.zhima.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

/**
 * 手机号输入：11位才算有效，有内容时显示删除按钮
 */
public class PhoneTextWatcher implements TextWatcher {
    public final AuthBindPhoneFragment fragment;

    public PhoneTextWatcher(AuthBindPhoneFragment fragment) {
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
        AuthBindPhoneFragment.getPhoneDeleteButton(fragment).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Validity comes from the fragment's isPhoneNumberValid on the full text and is stored
        // before updateNextStepButton runs, so the button reflects this edit and not the previous
        // one.
        AuthBindPhoneFragment.setPhoneValid(fragment, fragment.isPhoneNumberValid(s.toString()));
        AuthBindPhoneFragment.updateNextStepButton(fragment);
    }
}
