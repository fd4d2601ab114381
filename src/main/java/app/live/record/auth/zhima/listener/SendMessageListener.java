/*
 * Click handler on the bind-phone fragment's message dialog.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;

/**
 * 打开短信应用，向 smsPhone 发送 smsWord
 */
public class SendMessageListener implements View.OnClickListener {
    public final AuthBindPhoneFragment fragment;

    public SendMessageListener(AuthBindPhoneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before sendSms, so it is already closed when the SMS step
        // starts; smsPhone and smsWord are read at click time.
        AuthBindPhoneFragment.getMessageDialog(fragment).dismiss();
        fragment.sendSms(fragment.smsPhone, fragment.smsWord);
    }
}
