/*
 * Shows a full-screen dialog whose view is built in code instead of from a layout: a lightly
 * tinted frame that fills its parent, with a spinning progress bar centered inside it.
 */
package com.netease.cc.common.ui;

import app.sdk.resource.AppResHelper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.ccrecordlivesdk.R;

public class ProgressDialog extends FullScreenDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //prepare root layout
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(AppResHelper.getColor2(R.color.color_10p_000000));
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //add progress bar to root
        ProgressBar progressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Gravity takes effect only because these are FrameLayout params; the bar keeps its own
        // wrap-content size and sits in the middle of the full-size frame.
        layoutParams.gravity = Gravity.CENTER;
        root.addView(progressBar, layoutParams);

        return root;
    }
}
