/*
 * Shows the summary screen after a broadcast ends, reports the broadcast length to the server, and
 * sends the user back to the live settings screen when they leave. All data comes from the shared
 * LiveInfoManager singleton: the duration in seconds and the starting and current fan counts.
 * onCreate adds this activity to the manager's listeners and onDestroy removes it, so
 * onDurationChanged refreshes the duration text and reports again only while the activity exists.
 * Static access helpers let callers outside the class reach its members.
 */
package com.netease.ccrlsdk.live.activity;

import app.net.callback.HttpClient;
import app.record.sdk.net.http.request.RequestBuilder;
import app.live.helper.LiveAppUtils;
import app.record.sdk.config.ApiConstants;
import app.cc.sdk.live.listener.BackClickListener;
import app.cc.sdk.live.listener.LiveTimeCallback;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.UserConfig;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * 直播结束界面
 */
public class LiveEndActivity extends BaseActivity implements LiveInfoManager.DurationListener {

    public String TAG = LiveEndActivity.class.getSimpleName();

    public TextView liveDurationView;
    public TextView receiveTicketView;

    public static void accessReturnToSettings(LiveEndActivity activity) {
        activity.returnToSettings();
    }

    public static String accessTag(LiveEndActivity activity) {
        return activity.TAG;
    }

    public static TextView accessReceiveTicketView(LiveEndActivity activity) {
        return activity.receiveTicketView;
    }

    /**
     * 返回开播设置页
     */
    public final void returnToSettings() {
        // The stored live URL and live id become the two launch arguments, which
        // LiveSettingActivity.launch puts into its gameType and gameName extras.
        LiveSettingActivity.launch(LiveInfoManager.getInstance().liveUrl,
                LiveInfoManager.getInstance().liveId);
        // Finishing keeps the end screen out of the back stack once settings is shown.
        finish();
    }

    /**
     * 直播时长上报
     */
    public final void reportLiveTime() {
        // A zero or negative duration sends no request. The long is cut to an int for the request,
        // keeping only its low 32 bits.
        if (LiveInfoManager.getInstance().getDurationSeconds() <= 0) {
            return;
        }

        //直播时长（单位：秒）
        int intLiveTime = Long.valueOf(LiveInfoManager.getInstance().getDurationSeconds()).intValue();
        int audienceUid = UserConfig.getUserIntUID();
        LiveTimeCallback callback = new LiveTimeCallback(this);

        RequestBuilder request = HttpClient.newRequest();
        request.url = LiveAppUtils.buildApiUrl(ApiConstants.LIVE_TIME_PATH);
        // The request carries the user's uid and the duration in seconds, and LiveTimeCallback
        // receives this activity together with the response.
        request.addParam("uid", audienceUid)
                .addParam("live_time", intLiveTime)
                .build()
                .execute(false, callback);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, settings is relaunched so the user lands there and not
        // on whatever screen lies below.
        returnToSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_activity_live_end);
        setTitleText("");
        //隐藏标题栏
        LiveAppUtils.setViewVisibility(titleBar, View.GONE);

        liveDurationView = (TextView) findViewById(R.id.tv_live_duration);
        long durationSeconds = LiveInfoManager.getInstance().getDurationSeconds();
        // The total seconds are split into clock parts, for example 3725 gives 1 hour, 3725/60 =
        // 62, 62 % 60 = 2 minutes, and 3725 % 60 = 5 seconds.
        long hours = durationSeconds / 3600L;
        long minutes = durationSeconds / 60L % 60L;
        long seconds = durationSeconds % 60L;
        liveDurationView.setText(String.format(Locale.getDefault(), "", hours, minutes, seconds));

        receiveTicketView = (TextView) findViewById(R.id.tv_receive_cticket);
        // This is the fans gained during the broadcast, floored at zero: initial 120 and current
        // 150 gives 30, while current 100 gives 0 rather than -30.
        int fansNumber = LiveInfoManager.getInstance().currentFansNum >= LiveInfoManager.getInstance().initialFansNum
                ? (LiveInfoManager.getInstance().currentFansNum - LiveInfoManager.getInstance().initialFansNum) : 0;
        TextView fansNum = (TextView) findViewById(R.id.tv_fans_num);
        fansNum.setText(fansNumber + "");

        findViewById(R.id.ccrlsdk_btn_topback).setVisibility(View.GONE);

        //添加关闭监听
        findViewById(R.id.btn_back_main).setOnClickListener(new BackClickListener(this));

        LiveInfoManager liveInfoManager = LiveInfoManager.getInstance();
        // The contains check keeps at most one entry for this activity in the shared listener
        // list.
        if (!liveInfoManager.listeners.contains(this)) {
            liveInfoManager.listeners.add(this);
        }

        // The first report is sent as the screen opens. Each later duration change sends another
        // report.
        reportLiveTime();
    }

    @Override
    public void onDestroy() {
        // Removing before super drops the singleton's reference, so it stops calling back into a
        // destroyed activity.
        LiveInfoManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveEndActivity.class);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String formatFansCount(String fansCount) {
        String result = "";

        // Float.valueOf throws NumberFormatException for non-numeric text and NullPointerException
        // for null.
        float count = Float.valueOf(fansCount);
        //大于9999的数字为大数，需要除以10000，并保留一位小数
        String bigNumber = "";
        // For example 12345 becomes 1.2345, then rounded HALF_UP to one place gives 1.2, and 9999
        // stays on the plain branch.
        if (count > 9999) {
            BigDecimal b = new BigDecimal(count / 10000);
            BigDecimal newNumber = b.setScale(1, RoundingMode.HALF_UP);
            result = String.format(bigNumber, newNumber);
        } else {
            // The int cast drops any fraction, so "12.7" shows as 12.
            result = String.valueOf((int) count);
        }

        return result;
    }

    @Override
    public void onDurationChanged(long duration) {
        // While the view is unbound, both the text update and the report are skipped.
        if (liveDurationView != null) {
            liveDurationView.setText(LiveInfoManager.getInstance().formatDuration(duration));
            reportLiveTime();
        }
    }
}
