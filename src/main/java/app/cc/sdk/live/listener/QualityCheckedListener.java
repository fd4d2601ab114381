/*
 * Maps the checked quality radio button to a LiveQuality and stores it through
 * LiveSettingActivity.accessSetLiveQuality.
 */
package app.cc.sdk.live.listener;

import android.widget.RadioGroup;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

public class QualityCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final LiveSettingActivity activity;

    public QualityCheckedListener(LiveSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button maps one level above its name: simple gives HIGH, high gives ULTRA, original
        // gives BLUERAY. Any other id, including -1 when the group is cleared, changes nothing.
        if (checkedId == R.id.btn_simple_video_quality) {
            LiveSettingActivity.accessSetLiveQuality(activity, LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH);
        } else if (checkedId == R.id.btn_high_video_quality) {
            LiveSettingActivity.accessSetLiveQuality(activity, LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA);
        } else if (checkedId == R.id.btn_original_video_quality) {
            LiveSettingActivity.accessSetLiveQuality(activity, LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY);
        }
    }
}
