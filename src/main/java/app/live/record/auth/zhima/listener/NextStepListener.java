/*
 * Next-step click handler for the fill-info page; all checking and submission are left to
 * AuthFillInfoFragment.submitInfo.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class NextStepListener implements View.OnClickListener {
    public final AuthFillInfoFragment fragment;

    public NextStepListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitInfo();
    }
}
