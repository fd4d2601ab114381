/*
 * Inflates the waiting-for-verification screen with a return-home button whose
 * VerifyingReturnListener reaches the host through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.live.record.auth.zhima.AuthCallback;
import app.live.record.auth.zhima.listener.VerifyingReturnListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证信息提交后，等待认证界面
 */

public class AuthResultVerifyingFragment extends BaseFragment {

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
        View rootView = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_verifying, container, false);
        rootView.findViewById(R.id.tv_auth_return_home).setOnClickListener(new VerifyingReturnListener(this));
        return rootView;
    }

    /**
     * Static accessor through which VerifyingReturnListener reaches the host callback.
     */
    public static AuthCallback getCallback(AuthResultVerifyingFragment fragment) {
        return fragment.callback;
    }
}
