/*
 * Handles the banner response for the live settings screen by writing its fields into
 * LiveSettingActivity.
 */
package app.cc.sdk.live.listener;

import app.image.ImageLoaderManager;
import app.sdk.common.framework.http.callback.ResponseCallback;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;

import org.json.JSONObject;

/**
 * 按游戏分类获取开播页横幅：图片、跳转地址和标题
 */
public class GameIdCallback extends ResponseCallback {
    public final LiveSettingActivity activity;

    public GameIdCallback(LiveSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result, int status) {
        // The result is cast to JSONObject. A response without a data object leaves the banner
        // untouched.
        JSONObject data = ((JSONObject) result).optJSONObject("data");
        if (data == null) {
            return;
        }
        // optString returns an empty string for a missing key, so url and title are always set,
        // possibly to empty.
        LiveSettingActivity.accessSetBannerUrl(activity, data.optString("banner_url"));
        LiveSettingActivity.accessSetBannerTitle(activity, data.optString("banner_title"));
        String pic = data.optString("banner_pic");
        // An empty pic skips image loading, so the banner view keeps whatever it showed before.
        if (pic.length() > 0) {
            ImageLoaderManager.displayImage3(pic, LiveSettingActivity.accessBannerView(activity));
        }
    }

    @Override
    public void onFailure(Exception e, int status) {
        // A failure is only logged with its status, and the banner stays as it was.
        CLog.w("LiveSettingActivity", "game banner request failed: " + status);
    }
}
