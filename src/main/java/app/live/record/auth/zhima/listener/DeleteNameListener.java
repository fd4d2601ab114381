/*
 * Clear button for the name field: it empties the fragment's nameInput and hides itself with
 * INVISIBLE, which keeps the button's layout space.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class DeleteNameListener implements View.OnClickListener {
    public final AuthFillInfoFragment fragment;

    public DeleteNameListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.nameInput.setText("");
        AuthFillInfoFragment.getDeleteNameButton(fragment).setVisibility(View.INVISIBLE);
    }
}
