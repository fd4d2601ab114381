/*
 * Retry click handler for the failed-result page; it calls submitAuthInfo directly, without
 * saveAuthInfo, so the values stored by the earlier submission are sent again.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;

/**
 * 认证失败后用上次填写的信息重新发起人脸认证
 */
public class FaceDetectListener implements View.OnClickListener {
    public final AuthResultFailedFragment fragment;

    public FaceDetectListener(AuthResultFailedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthResultFailedFragment.getCallback(fragment).submitAuthInfo();
    }
}
