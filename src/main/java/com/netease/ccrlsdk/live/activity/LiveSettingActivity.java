/*
 * Prepares and starts a broadcast. It shows the streamer's avatar and name, a banner and a quality
 * selector, and on create requests data for the game id from the launch extras. onCreate registers
 * on the event bus, which onDestroy undoes. The @Subscribe handlers refresh user info, show login
 * failures, re-enable the start button after an auth state change, and mark a start as pending
 * after real-name success. onResume consumes that pending flag by clicking the start button in
 * code, so a resumed start and a manual tap both run through the same onClick checks.
 */
package com.netease.ccrlsdk.live.activity;

import sdk.record.app.live.core.ScreenRecorder;
import app.net.callback.HttpClient;
import app.record.sdk.net.http.request.RequestBuilder;
import app.manager.AppContext;
import app.live.helper.LiveAppUtils;
import app.record.sdk.config.ApiConstants;
import app.common.base.module.util.StringUtils;
import app.image.FaceImageHelper;
import app.userinfo.UserInfoManager;
import app.login.session.LoginManager;
import com.netease.cc.controller.login.event.LoginEvent;
import app.userinfo.event.UserInfoUpdateEvent;
import app.sdk.live.room.event.AuthStateEvent;
import app.cc.sdk.auth.RealNameEvent;
import app.cc.sdk.live.listener.GameIdCallback;
import app.cc.sdk.live.listener.QualityCheckedListener;
import app.cc.sdk.live.listener.StartLiveCallback;
import app.cc.sdk.live.LiveStarter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.controller.uinfo.model.UserDetailInfo;
import com.netease.cc.widget.CircleImageView;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.web.activity.BannerActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播设置界面
 */
public class LiveSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These are the extra keys read in onCreate and written by launch. LiveEndActivity passes the
     * live URL and id in them.
     */
    public static String gameTypeExtra = "gameType";
    public static String gameNameExtra = "gameName";

    public CircleImageView anchorAvatarView;
    public TextView anchorNameView;
    public ImageView bannerView;
    public View startLiveButton;
    /**
     * Read from AppConfig in onCreate, it is changed through accessSetLiveQuality and saved back
     * as the default when start is tapped.
     */
    public LiveInfoManager.LiveQuality liveQuality;

    /**
     * Stays null until set through accessSetBannerUrl. Banner taps are ignored while it is empty.
     */
    public String bannerUrl;
    public String bannerTitle = "";
    //游戏分类ID
    public String gameId;
    public String gameName;
    //实名通过后，下一次onResume后直接开播
    public boolean realNameSuccessPending = false;

    /**
     * Returns the value it assigned, so a caller can use the assignment inside an expression.
     */
    public static LiveInfoManager.LiveQuality accessSetLiveQuality(LiveSettingActivity activity, LiveInfoManager.LiveQuality liveQuality) {
        activity.liveQuality = liveQuality;
        return liveQuality;
    }

    public static String accessBannerUrl(LiveSettingActivity activity) {
        return activity.bannerUrl;
    }

    public static View accessStartLiveButton(LiveSettingActivity activity) {
        return activity.startLiveButton;
    }

    public static boolean accessOnResumeDoing(LiveSettingActivity activity) {
        return activity.onResumeDoing();
    }

    public static ImageView accessBannerView(LiveSettingActivity activity) {
        return activity.bannerView;
    }

    public static String accessSetBannerTitle(LiveSettingActivity activity, String bannerTitle) {
        activity.bannerTitle = bannerTitle;
        return bannerTitle;
    }

    public static void accessShowLoading(LiveSettingActivity activity, String msg) {
        activity.showLoading(msg);
    }

    public static String accessSetBannerUrl(LiveSettingActivity activity, String bannerUrl) {
        activity.bannerUrl = bannerUrl;
        return bannerUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to ScreenRecorder after the base class handles it.
        ScreenRecorder.instance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, the base class's onCloseAct runs.
        onCloseAct();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps on the avatar or the name open the person screen. The other ids are checked only
        // when the tap is not on those two.
        if (id != R.id.img_anchor_avator && id != R.id.tv_anchor_name) {
            if (id == R.id.img_banner && StringUtils.isNotEmpty(bannerUrl)) {
                //横幅URL为空的时候不响应点击事件
                BannerActivity.launch(this, bannerUrl, bannerTitle);
            } else if (id == R.id.btn_start_live) {
                //没有游戏ID时不开播
                if (StringUtils.isEmpty(gameId)) {
                    // With no game id, start is refused before the quality is saved or LiveStarter
                    // is created.
                    LiveAppUtils.showToast(AppContext.getApplication(), "", Toast.LENGTH_LONG);
                    return;
                }
                //设置默认清晰度
                AppConfig.setDefaultLiveQuality(liveQuality);
                CLog.i("OpenLiveInterceptorChain", "手动点击，立即开播");
                // Starting is handed to LiveStarter, and StartLiveCallback gets this activity to
                // act on the outcome.
                LiveStarter liveStarter = new LiveStarter();
                StartLiveCallback callback = new StartLiveCallback(this);
                liveStarter.startLive(gameId, gameName, liveQuality, callback);
            }

        } else {
            // Close type 2 means that closing the person screen closes every activity and stops
            // ServiceHolder, as LivePersonActivity.onCloseAct shows.
            LivePersonActivity.launch("from_setting_activity", 2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenRecorder.instance.configure(true);
        setContentView(R.layout.ccrlsdk_activity_live_setting);
        // Registration comes before any request is sent, so the @Subscribe handlers below can
        // receive events from then until onDestroy.
        LiveAppUtils.registerBus(LiveSettingActivity.this);
        liveQuality = AppConfig.getDefaultLiveQuality();
        // gameId stays null if the extra is absent, and onClick then refuses to start.
        gameId = getIntent().getStringExtra(gameTypeExtra);
        gameName = getIntent().getStringExtra(gameNameExtra);
        setTitleText("");

        anchorAvatarView = (CircleImageView) findViewById(R.id.img_anchor_avator);
        anchorNameView = (TextView) findViewById(R.id.tv_anchor_name);
        bannerView = (ImageView) findViewById(R.id.img_banner);
        //点击事件
        anchorAvatarView.setOnClickListener(this);
        anchorNameView.setOnClickListener(this);
        bannerView.setOnClickListener(this);

        startLiveButton = findViewById(R.id.btn_start_live);
        startLiveButton.setOnClickListener(this);
        //隐藏标题栏
        LiveAppUtils.setViewVisibility(titleBar, View.GONE);

        // Without cached user info, a loading state is shown. UserInfoUpdateEvent later fills the
        // avatar and name.
        if (UserInfoManager.getInstance().userInfo == null) {
            showLoading("");
        } else {
            UserDetailInfo userInfo = UserInfoManager.getInstance().userInfo;
            updateUserInfo(userInfo);
        }

        RadioGroup group = (RadioGroup) findViewById(R.id.rg_video_quality);
        // The stored quality maps to a button: HIGH selects the simple button, ULTRA the high
        // button and BLUERAY the original button. Any other value leaves nothing checked.
        if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_HIGH) {
            group.check(R.id.btn_simple_video_quality);
        } else if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_ULTRA) {
            group.check(R.id.btn_high_video_quality);
        } else if (liveQuality == LiveInfoManager.LiveQuality.LIVE_QUALITY_BLUERAY) {
            group.check(R.id.btn_original_video_quality);
        }
        // The listener is attached after the initial check, so setting the stored quality does not
        // fire it.
        group.setOnCheckedChangeListener(new QualityCheckedListener(this));

        //按游戏ID发起请求
        GameIdCallback callback = new GameIdCallback(this);
        RequestBuilder request = HttpClient.newRequest();
        request.url = LiveAppUtils.buildApiUrl(ApiConstants.GAME_ID_PATH);
        request.addStringParam("gameid", gameId)
                .build()
                .execute(false, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LiveAppUtils.unregisterBus(LiveSettingActivity.this);
    }

    /**
     * 登录失败提示；4100 且可重试时由宿主刷新票据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // A failure with code 4100 while a retry is possible shows no dialog. Code 4100 without
        // retry, or any other failure code, shows the dialog.
        if (event.type == LoginEvent.Type.LOGIN_FAILURE && !(event.code == 4100 && LoginManager.getInstance().canRetryLogin())) {
            LiveAppUtils.showLoginFailDialog(this, event.code);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoUpdateEvent event) {
        CLog.i("LiveSettingActivity", "获取用户数据成功，刷新数据", true);
        UserDetailInfo userInfo = event.userInfo;
        // An event without user info changes nothing.
        if (userInfo != null) {
            //赋值用户数据
            FaceImageHelper.displayFace(this, anchorAvatarView, userInfo.pUrl, userInfo.pType);
            anchorNameView.setText(userInfo.nickname);

            onResumeDoing();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the first intent and gameId and
        // gameName are not re-read.
        onResumeDoing();
    }

    @Override
    public void onResume() {
        super.onResume();
        //实名认证成功后重新触发开播
        if (realNameSuccessPending) {
            // Clearing the flag before performClick makes the automatic start happen once.
            // performClick still passes through onClick's game id check.
            realNameSuccessPending = false;
            if (startLiveButton != null) {
                CLog.i("OpenLiveInterceptorChain", "");
                startLiveButton.setEnabled(true);
                startLiveButton.performClick();
            }
        }
    }

    /**
     * 更新用户信息
     */
    public final void updateUserInfo(UserDetailInfo userDetailInfo) {
        //赋值用户数据
        FaceImageHelper.displayFace(this, anchorAvatarView, userDetailInfo.pUrl, userDetailInfo.pType);
        anchorNameView.setText(userDetailInfo.nickname);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuthStateEvent authStateEvent) {
        // Only state 3 acts. The button is re-enabled and the event's message, if not empty, is
        // shown as a toast.
        if (authStateEvent.state == 3) {
            onResumeDoing();
            startLiveButton.setEnabled(true);

            String errorMsg = authStateEvent.message;
            if (StringUtils.isNotEmpty(errorMsg)) {
                LiveAppUtils.showToast(AppContext.getApplication(), errorMsg, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RealNameEvent realNameEvent) {
        // Only type 1 counts. The start is deferred to the next onResume instead of happening
        // inside the event handler.
        if (realNameEvent.type == 1) {
            CLog.i("OpenLiveInterceptorChain", "onEvent(LiveSettingEvent)，isRealNameSuccessClick = true");
            realNameSuccessPending = true;
        }
    }

    public static void launch(String gameType, String gameName) {
        // Same launch rule as LivePersonActivity: use the top activity's task when there is one,
        // otherwise the application context with FLAG_ACTIVITY_NEW_TASK.
        if (AppContext.getTopActivity() != null) {
            Intent intent = new Intent(AppContext.getTopActivity(), LiveSettingActivity.class);
            intent.putExtra(gameTypeExtra, gameType);
            intent.putExtra(gameNameExtra, gameName);
            AppContext.getTopActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContext.getApplication(), LiveSettingActivity.class);
            intent.putExtra(gameTypeExtra, gameType);
            intent.putExtra(gameNameExtra, gameName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getApplication().startActivity(intent);
        }
    }
}
