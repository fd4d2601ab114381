/*
 * Handles the sensitive-word check result for a title captured when the request was made.
 */
package app.cc.sdk.live.listener;

import app.live.event.TitleChangedEvent;
import app.sdk.common.framework.http.callback.ResponseCallback;

import android.widget.Toast;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 标题敏感词检查：code 为 0 表示通过，保存并通知直播间
 */
public class WordQueryCallback extends ResponseCallback {
    public final LivePersonActivity activity;
    public final String title;

    public WordQueryCallback(LivePersonActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onSuccess(Object result, int status) {
        // A missing code reads as -1, so only an explicit 0 saves the title.
        JSONObject json = (JSONObject) result;
        if (json.optInt("code", -1) == 0) {
            // The title saved is the one captured at construction, not whatever the input holds
            // now.
            LiveInfoManager.getInstance().setLiveTitle(title);
            EventBus.getDefault().post(new TitleChangedEvent());
            // Both branches show the server's msg. Only this branch saves the title and posts
            // TitleChangedEvent.
            LivePersonActivity.accessShowMessage(activity, json.optString("msg"), Toast.LENGTH_SHORT);
        } else {
            LivePersonActivity.accessShowMessage(activity, json.optString("msg"), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(Exception e, int status) {
        // A null exception shows an empty message. getMessage itself may also return null.
        LivePersonActivity.accessShowMessage(activity, e == null ? "" : e.getMessage(), Toast.LENGTH_SHORT);
    }
}
