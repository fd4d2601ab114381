/*
 * Return click handler for the too-many-face-detections page; it only reports failure through the
 * page's AuthCallback.onAuthFailed.
 */
package app.live.record.auth.zhima.listener;

import android.view.View;

import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFaceDetectTooMuch;

/**
 * 返回：结束实名认证，未通过
 */
public class ReturnHomeListener implements View.OnClickListener {
    public final AuthResultFaceDetectTooMuch fragment;

    public ReturnHomeListener(AuthResultFaceDetectTooMuch fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthResultFaceDetectTooMuch.getCallback(fragment).onAuthFailed();
    }
}
