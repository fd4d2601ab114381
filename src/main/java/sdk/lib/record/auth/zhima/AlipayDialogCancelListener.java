/*
 * Click listener for the cancel button of the activity's confirm dialog; it only dismisses that
 * dialog and leaves the activity open.
 */
package sdk.lib.record.auth.zhima;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

public class AlipayDialogCancelListener implements View.OnClickListener {
    public final ZhimaAuthActivity activity;

    public AlipayDialogCancelListener(ZhimaAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ZhimaAuthActivity.getConfirmDialog(activity).dismiss();
    }
}
