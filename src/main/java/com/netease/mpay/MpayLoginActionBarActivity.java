/*
 * Login activity that lets ActivityHelper create views first, using the normal inflater when it
 * returns null, and places any view set with layout params inside an action-bar frame layout.
 */
package com.netease.mpay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MpayLoginActionBarActivity extends BaseLoginActivity {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View ret = ActivityHelper.createView(name, context, attrs);
        if (ret == null) {
            ret = super.onCreateView(name, context, attrs);
        }
        return ret;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        ViewGroup content = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
        // Index 0 puts the view ahead of anything the frame already holds.
        content.addView(view, 0, params);
    }
}
