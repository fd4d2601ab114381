/*
 * Click listener that sends every click to LiveEndActivity.accessReturnToSettings for the activity
 * it was built with, ignoring which view was clicked.
 */
package app.cc.sdk.live.listener;

import android.view.View;

import com.netease.ccrlsdk.live.activity.LiveEndActivity;

public class BackClickListener implements View.OnClickListener {
    public final LiveEndActivity activity;

    public BackClickListener(LiveEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LiveEndActivity.accessReturnToSettings(activity);
    }
}
