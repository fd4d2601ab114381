/*
 * Click handler on the success page that reports success through the page's AuthCallback, fetched
 * from AuthResultSuccessfulFragment's static accessor on each click.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;

/**
 * 认证通过：结束实名认证并继续开播
 */
public class OpenLiveListener implements View.OnClickListener {
    public final AuthResultSuccessfulFragment fragment;

    public OpenLiveListener(AuthResultSuccessfulFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthResultSuccessfulFragment.getCallback(fragment).onAuthSuccess();
    }
}
