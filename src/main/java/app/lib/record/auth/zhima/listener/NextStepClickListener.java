/*
 * Click listener that forwards the clicked view to the fragment's onCheckImageClick, so the
 * next-step button shares that handler.
 */
package app.lib.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

public class NextStepClickListener implements View.OnClickListener {
    public final AuthSignAgreementFragment fragment;

    public NextStepClickListener(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCheckImageClick(v);
    }
}
