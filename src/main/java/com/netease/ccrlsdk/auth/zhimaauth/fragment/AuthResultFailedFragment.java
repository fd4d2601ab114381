/*
 * Inflates the failed-verification screen with two actions, start face detection and refill the
 * information. Each action is handled by a listener that reaches the host through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.live.record.auth.zhima.AuthCallback;
import app.live.record.auth.zhima.listener.FaceDetectListener;
import app.live.record.auth.zhima.listener.RefillListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证失败界面
 */

public class AuthResultFailedFragment extends BaseFragment {

    public AuthCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement AuthCallback, so a
        // wrong host fails as soon as the fragment attaches.
        callback = (AuthCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_failed, container, false);
        rootView.findViewById(R.id.tv_start_face_detect).setOnClickListener(new FaceDetectListener(this));
        rootView.findViewById(R.id.tv_refill_in).setOnClickListener(new RefillListener(this));
        return rootView;
    }

    /**
     * Static accessor through which the two listeners reach the host callback.
     */
    public static AuthCallback getCallback(AuthResultFailedFragment fragment) {
        return fragment.callback;
    }
}
