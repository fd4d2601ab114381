/*
 * Click handler for the agreement checkbox.
 */
package app.lib.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

/**
 * 勾选/取消勾选协议，勾选后下一步可用
 */
public class AgreementCheckClickListener implements View.OnClickListener {
    public final AuthSignAgreementFragment fragment;

    public AgreementCheckClickListener(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Toggles from fragment.checked and uses the value returned by setChecked for every update
        // below.
        boolean checked = AuthSignAgreementFragment.setChecked(fragment, !fragment.checked);
        v.setTag(checked);
        fragment.checkImage.setImageResource(checked ? R.drawable.ccrlsdk_icon_agreement_checked : R.drawable.ccrlsdk_icon_agreement_unchecked);
        // The next button's Boolean tag and its selected state mirror the check, so both flip
        // together.
        fragment.nextButton.setTag(checked);
        fragment.nextButton.setSelected(checked);
        // Checking the box dismisses a tip popup that is showing. Unchecking leaves the popup
        // alone.
        if (checked && fragment.popup != null && fragment.popup.isShowing()) {
            fragment.popup.dismiss();
        }
    }
}
