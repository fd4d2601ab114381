/*
 * Inflates a result screen whose single return-home button is handled by ReturnHomeListener, which
 * reaches the host through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.live.record.auth.zhima.AuthCallback;
import app.live.record.auth.zhima.listener.ReturnHomeListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证失败人脸检测次数超过限制界面
 */

public class AuthResultFaceDetectTooMuch extends BaseFragment {

    public AuthCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement AuthCallback; the
        // reference is never cleared.
        callback = (AuthCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_face_detect_too_much, container, false);
        rootView.findViewById(R.id.tv_auth_return_home).setOnClickListener(new ReturnHomeListener(this));
        return rootView;
    }

    /**
     * Static accessor through which the listener reaches the host callback.
     */
    public static AuthCallback getCallback(AuthResultFaceDetectTooMuch fragment) {
        return fragment.callback;
    }
}
