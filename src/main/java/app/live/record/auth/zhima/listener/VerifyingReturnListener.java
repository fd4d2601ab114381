/*
 * Return click handler for the verifying page; it only reports failure through the page's
 * AuthCallback.onAuthFailed.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;

/**
 * 返回：结束实名认证，未通过
 */
public class VerifyingReturnListener implements View.OnClickListener {
    public final AuthResultVerifyingFragment fragment;

    public VerifyingReturnListener(AuthResultVerifyingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthResultVerifyingFragment.getCallback(fragment).onAuthFailed();
    }
}
