/*
 * Switches the fill-info page from the wallet offer to manual entry.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

/**
 * 不使用钱包信息，改为手动填写
 */
public class WalletNotUseListener implements View.OnClickListener {
    public final AuthFillInfoFragment fragment;

    public WalletNotUseListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getView is null before the fragment's view is created and after it is destroyed, so a
        // click at those times is ignored.
        if (fragment.getView() != null) {
            fragment.initManualView(fragment.getView());
        }
    }
}
