/*
 * Shows the real-name flow's current page in the fl_auth_content container of ZhimaAuthActivity.
 * init binds the activity and shows the first step. showStep records step and resultCode and swaps
 * in the page that createFragment picks for them. createFragment maps steps 0 to 2 to their own
 * pages and sends every other step to a result page chosen by resultCode.
 */
package sdk.lib.record.auth.zhima;

import android.support.v4.app.Fragment;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFaceDetectTooMuch;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

/**
 * 实名认证步骤：0 绑定手机，1 签署协议，2 填写信息，3 结果（0 通过，1 失败，2 审核中，3 失败次数过多）
 */
public class AuthStepManager {
    public ZhimaAuthActivity activity;
    /**
     * -1 means nothing shown yet; both fields change only when showStep actually replaces the
     * page.
     */
    public int step = -1;
    public int resultCode = -1;

    public void init(ZhimaAuthActivity activity, int step, int resultCode) {
        this.activity = activity;
        showStep(step, resultCode);
    }

    public void showStep(int step, int resultCode) {
        // Before init, or once the activity is finishing, the call is dropped and step and
        // resultCode keep their old values.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.step = step;
        this.resultCode = resultCode;
        // commitAllowingStateLoss lets the swap run even after the activity's state has been
        // saved, where a plain commit would throw.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_auth_content, createFragment(step, resultCode))
                .commitAllowingStateLoss();
    }

    public static Fragment createFragment(int step, int resultCode) {
        switch (step) {
            case 0:
                return new AuthBindPhoneFragment();
            case 1:
                return new AuthSignAgreementFragment();
            case 2:
                return new AuthFillInfoFragment();
            // Any step other than 0, 1 or 2, including -1, shows a result page: step 3 with
            // resultCode 1 gives AuthResultFailedFragment.
            default:
                switch (resultCode) {
                    case 0:
                        return new AuthResultSuccessfulFragment();
                    case 1:
                        return new AuthResultFailedFragment();
                    case 3:
                        return new AuthResultFaceDetectTooMuch();
                    // resultCode 2 and any unlisted value, such as -1, fall through to the
                    // verifying page.
                    default:
                        return new AuthResultVerifyingFragment();
                }
        }
    }
}
