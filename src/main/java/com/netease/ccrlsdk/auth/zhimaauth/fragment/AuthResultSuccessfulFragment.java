/*
 * Inflates the verification-passed screen with one button, start live, whose OpenLiveListener
 * reaches the host through getCallback.
 */
package com.netease.ccrlsdk.auth.zhimaauth.fragment;

import app.live.record.auth.zhima.AuthCallback;
import app.live.record.auth.zhima.listener.OpenLiveListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.base.BaseFragment;
import com.netease.ccrecordlivesdk.R;

/**
 * 实名认证通过界面
 */

public class AuthResultSuccessfulFragment extends BaseFragment {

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
        View rootView = inflater.inflate(R.layout.ccrlsdk_fragment_auth_result_successful, container, false);
        rootView.findViewById(R.id.tv_start_open_live).setOnClickListener(new OpenLiveListener(this));
        return rootView;
    }

    /**
     * Static accessor through which OpenLiveListener reaches the host callback.
     */
    public static AuthCallback getCallback(AuthResultSuccessfulFragment fragment) {
        return fragment.callback;
    }
}
