/*
 * Click listener for the confirm button of the Alipay prompt in ZhimaAuthActivity: it closes the
 * confirm dialog and then opens the download page.
 */
package sdk.lib.record.auth.zhima;

import app.live.helper.LiveAppUtils;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

/**
 * 打开支付宝下载页
 */
public class AlipayDialogConfirmListener implements View.OnClickListener {
    public static final String ALIPAY_DOWNLOAD_URL = "https://d.alipay.com";

    public final ZhimaAuthActivity activity;

    public AlipayDialogConfirmListener(ZhimaAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before openUri, so the dialog is already closed whatever openUri then
        // does.
        ZhimaAuthActivity.getConfirmDialog(activity).dismiss();
        LiveAppUtils.openUri(activity, ALIPAY_DOWNLOAD_URL, false);
    }
}
