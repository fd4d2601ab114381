/*
 * Click handler on the failed page; setResult's default forwards to showStep, so this amounts to
 * showStep(2, -1) on the page's AuthCallback.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;

/**
 * 回到填写信息步骤
 */
public class RefillListener implements View.OnClickListener {
    public final AuthResultFailedFragment fragment;

    public RefillListener(AuthResultFailedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthResultFailedFragment.getCallback(fragment).setResult(2, -1);
    }
}
