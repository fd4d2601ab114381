/*
 * Shows the ticket count from the live-time report in LiveEndActivity's receive-ticket view, and
 * logs the status on failure.
 */
package app.cc.sdk.live.listener;

import app.sdk.common.framework.http.callback.ResponseCallback;

import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;

import org.json.JSONObject;

/**
 * 上报直播时长，返回本场获得的C券
 */
public class LiveTimeCallback extends ResponseCallback {
    public final LiveEndActivity activity;

    public LiveTimeCallback(LiveEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result, int status) {
        JSONObject data = ((JSONObject) result).optJSONObject("data");
        TextView view = LiveEndActivity.accessReceiveTicketView(activity);
        // Both the data object and the view are checked because either can be null. A missing
        // cticket key shows as 0.
        if (data != null && view != null) {
            view.setText(String.valueOf(data.optInt("cticket")));
        }
    }

    @Override
    public void onFailure(Exception e, int status) {
        // The log tag comes from the activity.
        CLog.w(LiveEndActivity.accessTag(activity), "report live time failed: " + status);
    }
}
