/*
 * Click listener that copies a TextView's text to the clipboard through
 * LivePersonActivity.accessCopyToClipboard.
 */
package app.cc.sdk.live.listener;

import android.view.View;
import android.widget.TextView;

import com.netease.ccrlsdk.live.activity.LivePersonActivity;

public class CopyClickListener implements View.OnClickListener {
    public final LivePersonActivity activity;
    public final TextView addressView;

    public CopyClickListener(LivePersonActivity activity, TextView addressView) {
        this.activity = activity;
        this.addressView = addressView;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so later changes to the view are what gets copied.
        LivePersonActivity.accessCopyToClipboard(activity, addressView.getText().toString());
    }
}
