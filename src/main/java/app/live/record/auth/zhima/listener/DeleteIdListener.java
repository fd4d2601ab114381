/*
 * Clear button for the ID-number field: it empties the fragment's idInput and hides itself with
 * INVISIBLE, which keeps the button's layout space.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

public class DeleteIdListener implements View.OnClickListener {
    public final AuthFillInfoFragment fragment;

    public DeleteIdListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.idInput.setText("");
        AuthFillInfoFragment.getDeleteIdButton(fragment).setVisibility(View.INVISIBLE);
    }
}
