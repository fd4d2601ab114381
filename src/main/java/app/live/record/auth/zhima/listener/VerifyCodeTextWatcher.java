/*
 * Watches the verification-code field and updates the clear button, the code-valid flag and the
 * next-step button on every edit.
 */
package app.live.record.auth.zhima.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

/**
 * 验证码输入：非空即可提交
 */
public class VerifyCodeTextWatcher implements TextWatcher {
    public final AuthBindPhoneFragment fragment;

    public VerifyCodeTextWatcher(AuthBindPhoneFragment fragment) {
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
        AuthBindPhoneFragment.getDeleteVerifyButton(fragment).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Any non-empty text counts as valid and an emptied field stores false; the flag is set
        // before updateNextStepButton so the button uses this edit's result.
        AuthBindPhoneFragment.setCodeValid(fragment, s.length() > 0);
        AuthBindPhoneFragment.updateNextStepButton(fragment);
    }
}
