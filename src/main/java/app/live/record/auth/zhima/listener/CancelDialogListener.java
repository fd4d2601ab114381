/*
 * Click handler that only dismisses the bind-phone fragment's message dialog, which it fetches
 * through AuthBindPhoneFragment's static accessor on each click.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

public class CancelDialogListener implements View.OnClickListener {
    public final AuthBindPhoneFragment fragment;

    public CancelDialogListener(AuthBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthBindPhoneFragment.getMessageDialog(fragment).dismiss();
    }
}
