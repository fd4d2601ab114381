/*
 * Runs a screen-recording live broadcast: it creates and owns a CCLiveEngine, reacts to the
 * engine's numeric event codes, sends start and stop requests over TCP, and drives a floating
 * toolbar with mic, pause and close buttons. The usual order is initEngine, then onMagicResume,
 * which pushes user info and starts the stream. Event 1002 stores the push URL and marks the state
 * LIVING, and event 1003 then sends the start-live TCP request, whose reply comes back through
 * onStartLiveResponse. Engine errors go to restartOrFinishLive, which retries for up to 30
 * seconds, or to showLiveError. liveStatus, restartStatus, metaPending, pushUrl and
 * lastRestartTime are shared by engine callbacks, EventBus handlers and mainHandler messages, and
 * finishLive or onDestroy tear everything down.
 */
package app.live.roomopen;

import app.auth.token.UserTokenManager;
import app.record.sdk.config.ApiConstants;
import app.common.util.ReportUtil;
import app.common.base.module.util.StringUtils;
import app.device.DeviceInfo;
import app.tortemex.room.RoomController;
import app.tortemex.state.ToggleFlag;
import app.tortemex.view.FloatWindowView;
import app.live.event.TitleChangedEvent;
import app.live.helper.LiveAppUtils;
import app.live.info.LiveUserInfo;
import app.support.text.builder.LogBuilder;
import app.manager.AppContext;
import app.manager.ServiceHolder;
import app.model.Flag;
import app.net.callback.HttpClient;
import app.record.sdk.net.http.request.RequestBuilder;
import app.net.tcp.rx.transform.TransformerHolder;
import app.network.NetworkStateEvent;
import sdk.record.app.live.core.ScreenRecorder;
import app.sdk.init.RxAppState;
import app.sdk.resource.AppResHelper;
import app.sdk.ui.dialog.EffectDialog;
import app.thread.TaskExecutor;
import app.userinfo.UserInfoManager;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.CCLiveEngine;
import com.netease.cc.newlive.CCLiveHelper;
import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveEventListener;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LiveEndActivity;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.model.LiveStatus;
import com.netease.ccrlsdk.live.model.RestartLiveStatus;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomOpenLiveController extends RoomController implements LiveEventListener, View.OnClickListener
{
    /**
     * Tag for the start-live TCP request; destroyInternal cancels by the same tag so a pending
     * reply cannot arrive after teardown.
     */
    public String requestTag = "requestStartLive";
    /**
     * Null until initEngine runs and set back to null by finishLiveSilently, so every engine call
     * except pushUserInfo is guarded by a null check.
     */
    public CCLiveEngine mMagicEngine = null;
    /**
     * Becomes LIVING on engine event 1002 or on a successful start reply, and LIVING_STOP on a
     * stop request or when retries run out.
     */
    public LiveStatus liveStatus = LiveStatus.LIVE_PREVIEW;
    /**
     * Tracks the reconnect and restart cycle; restartEngine skips its work while this is
     * ENGINE_RESTARTING, so two restarts never overlap.
     */
    public RestartLiveStatus restartStatus = RestartLiveStatus.INIT;
    /**
     * Filled from the engine's 1002 payload and cleared by requestStopLive; onStartLiveResponse
     * ignores any reply while this is empty.
     */
    public String pushUrl = null;
    /**
     * Start of the current retry window in epoch milliseconds; 0 means no window is open, and
     * engine event 1003 resets it to 0.
     */
    public long lastRestartTime = 0;
    /**
     * Gate for the start-live request: only the first 1003 event after it becomes true sends the
     * request, and that event clears it.
     */
    public boolean metaPending = true;
    /**
     * Mirrors the mic toggle; buildLiveConfig passes it into every new LiveConfig, so a restarted
     * stream keeps the same mute state.
     */
    public boolean muted = false;
    public boolean livePaused = false;
    /**
     * Makes onViewCreated look up views and attach listeners only once, even if it is called
     * again.
     */
    public boolean viewBound = false;
    public boolean canStart = true;
    /**
     * Set by both finish paths so that onDestroy does not run finishLiveSilently a second time.
     */
    public boolean finished = false;

    public ImageView btnMic;
    public ImageView btnLivePause;
    public ImageView btnLiveOff;
    public ImageView imgMicOffTip;
    public TextView tvLiveTip;

    public FloatWindowView liveView;

    @Override
    public void onStart()
    {
        CLog.i("RoomOpenLiveController", "RoomOpenLiveController loadController");
        LiveAppUtils.registerBus(this);
    }

    public void showError(final String msg)
    {
        // Error display is handed to LiveErrorRunnable through post2 instead of being done inline,
        // because engine callbacks can reach this method off the UI thread.
        post2(new LiveErrorRunnable(this, msg));
    }

    /**
     * Full shutdown: stops the stream and notifies the manager, then releases capture and the
     * service and opens the end screen.
     */
    public void finishLive()
    {
        CLog.i("RoomOpenLiveController", "RoomOpenLiveController finishLive");
        finished = true;
        finishLiveSilently();
        destroyInternal();
    }

    /**
     * Stops the stream without touching views. The engine is stopped, unlinked and released before
     * being set to null, so later engine calls hit their null guards. A stop request goes out only
     * while the state is LIVING.
     */
    public void finishLiveSilently()
    {
        CLog.i("RoomOpenLiveController", "RoomOpenLiveController finishLiveDontDealWithView");
        finished = true;
        if (mMagicEngine != null) {
            CLog.i("RoomOpenLiveController", "RoomOpenLiveController mMagicEngine stop and release");
            mMagicEngine.stopLive();
            mMagicEngine.exitVideoLink();
            mMagicEngine.release();
            mMagicEngine = null;
        }
        if (isLiving()) {
            CLog.i("RoomOpenLiveController", "RoomOpenLiveController requestStopLive");
            requestStopLive();
        }
        if (manager != null) {
            CLog.i("RoomOpenLiveController", "RoomOpenLiveController onFinishLive");
            manager.onFinishLive();
        }
    }

    private void destroyInternal()
    {
        CLog.i("RoomOpenLiveController", "RoomOpenLiveController destroyInternal");
        // Dropping every pending handler message here keeps a queued retry (message 3) or timeout
        // (message 7) from firing after teardown.
        mainHandler.removeCallbacksAndMessages(null);
        TcpHelper.getInstance().cancel(requestTag);
        // The callback is unregistered before the projection is stopped, so stopping the
        // projection does not call back into this controller during teardown.
        if (ScreenRecorder.instance.mediaProjection != null && projectionCallback != null) {
            ScreenRecorder.instance.mediaProjection.unregisterCallback(projectionCallback);
            ScreenRecorder.instance.mediaProjection.stop();
        }
        ScreenRecorder.instance.stopCapture();
        // The service is unbound only when it is found running.
        if (DeviceInfo.isServiceRunning(AppContext.getApplication(), CCRecordLiveService.class.getName())) {
            CLog.i("RoomOpenLiveController",
                   "RoomOpenLiveController destroyInternal: CCRecordLiveService.unbindService() ");
            CCRecordLiveService.unbindLiveService();
        }
        if (manager != null) {
            CLog.i("RoomOpenLiveController", "RoomOpenLiveController onShowEndActivity");
            manager.onShowEndActivity();
        }
        LiveEndActivity.start(AppContext.getApplication());
    }

    @Override
    public void onDestroy()
    {
        CLog.i("RoomOpenLiveController", "RoomOpenLiveController unloadController");
        // If finishLive already ran, the engine is already released, and a second pass would send
        // another stop request.
        if (!finished) {
            finishLiveSilently();
        }
        LiveAppUtils.unregisterBus(this);
    }

    public final boolean isLiving()
    {
        return liveStatus == LiveStatus.LIVING;
    }

    /**
     * API 21 is the minimum for MediaProjection, which both the engine config and the callback
     * registration below rely on.
     */
    @RequiresApi(api = 21)
    public final void initEngine()
    {
        CCLiveEngine.setLiveUtils(new LiveUtilsLogger(this));
        // System audio is forced exactly when LiveInfoManager reports isEnabled as false; the same
        // negated value is written to the log below.
        EngineConfig engineConfig = new EngineConfig.Builder().urlType(CCLiveConstants.URL_TYPE.CC)
                                                              .captureMode(CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE)
                                                              .forceSysAudio(
                                                                      !LiveInfoManager.getInstance().isEnabled)
                                                              .build();
        CLog.i("RoomOpenLiveController",
               LogBuilder.of("initEngine-->")
                            .append(engineConfig.toString())
                            .append(",forceSysAudio:")
                            .append(!LiveInfoManager.getInstance().isEnabled)
                            .toString());
        mMagicEngine = new CCLiveEngine(AppContext.getApplication(), engineConfig);
        mMagicEngine.setPrivacyBitmap(
                AppResHelper.getBitmap2(R.drawable.ccrlsdk_img_screen_live_privacy_bm));

        mMagicEngine.enableLog(false);
        mMagicEngine.setDevMode(ApiConstants.isDev);
        mMagicEngine.setMLiveCCListener(this);
        try {
            // With inScaled set to false the watermark is decoded at its raw pixel size, without
            // scaling for screen density. If decoding throws, the fallback below loads the same
            // drawable through AppResHelper and applies the same 23, 20, 2 arguments.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(
                    AppContext.getApplication().getResources(), R.drawable.ccrlsdk_game_watermark,
                    opt);
            mMagicEngine.setWaterMark(bitmap, 23, 20, 2);
        } catch (Exception e) {
            CLog.w("RoomOpenLiveController", "setWaterMark error", e);
            mMagicEngine.setWaterMark(
                    AppResHelper.getBitmap2(R.drawable.ccrlsdk_game_watermark), 23, 20, 2);
        }

        // Registering on mainHandler makes projection callbacks run on the main looper. If there
        // is no projection yet, no callback is registered, and destroyInternal skips unregistering
        // for the same null check.
        if (ScreenRecorder.instance.mediaProjection != null) {
            ScreenRecorder.instance.mediaProjection.registerCallback(projectionCallback, mainHandler);
        }
    }

    /**
     * Builds a fresh portrait config each time the stream starts or restarts, so it picks up the
     * current quality, projection and mute state.
     */
    public LiveConfig buildLiveConfig()
    {
        LiveConfig.Builder builder = new LiveConfig.Builder().withOrientation(Configuration.ORIENTATION_PORTRAIT);
        DisplayMetrics widthMetrics = AppResHelper.getDisplayMetrics2(AppContext.getTopActivity());
        // Width, height and density each fall back to -1 when the display metrics are null; for
        // example, with no top activity but available density metrics, the input size is -1 by -1
        // at the real dpi.
        int width = widthMetrics != null ? widthMetrics.widthPixels : -1;
        DisplayMetrics heightMetrics = AppResHelper.getDisplayMetrics2(AppContext.getTopActivity());
        int height = heightMetrics != null ? heightMetrics.heightPixels : -1;
        DisplayMetrics densityMetrics = AppResHelper.getDisplayMetrics3();
        LiveConfig liveConfig = builder.withInputSize(width, height,
                                                      densityMetrics != null ? densityMetrics.densityDpi : -1)
                                       .withLiveQuality(LiveInfoManager.getInstance().getCurrentQualityCode())
                                       .withMediaProjection(ScreenRecorder.instance.mediaProjection)
                                       .matchVideoRatioWithScreen(true)
                                       .muteAudio(muted)
                                       .build();
        CLog.i("RoomOpenLiveController",
               LogBuilder.of("LiveConfig-->").append(liveConfig.toString()).append(" muteAudio:").append(muted).toString());
        return liveConfig;
    }

    @Override
    public void onAccessEventNew(int eventType, String message)
    {
    }

    @Override
    public void onUploadSpeedTestProgressNew(int progress, int total)
    {
    }

    @Override
    public void onUploadSpeedTestedNew(int uploadSpeed, int latency, int lossRate, int jitter, int bitrate,
                                       int level, boolean success, int code)
    {
    }

    public final void subscribeLiveEvents()
    {
        // App state changes pass through the shared transformer before they reach
        // JoinMicQueueCallback.
        RxAppState.getInstance().observeState()
                  .compose(TransformerHolder.transformer)
                  .subscribe(new JoinMicQueueCallback(this));
    }

    /**
     * User info has to be pushed before startLive, because the engine reads it for the new stream;
     * pushUserInfo relies on the null check above.
     */
    public void onMagicResume()
    {
        if (null != mMagicEngine) {
            CLog.i("RoomOpenLiveController", "onResume()");

            pushUserInfo();
            mMagicEngine.startLive(buildLiveConfig());
        }
    }

    /**
     * Only the stream stops here; the engine stays allocated so that onMagicResume can start it
     * again.
     */
    public void onMagicPause()
    {
        if (null != mMagicEngine) {
            CLog.i("RoomOpenLiveController", "onStop()");

            mMagicEngine.stopLive();
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler mainHandler = new LiveMessageHandler(this, Looper.getMainLooper());

    public int getUploadLatency()
    {
        // Both stats report 0 when no engine exists, so callers cannot tell the missing-engine
        // case from a real zero reading.
        if (mMagicEngine != null) {
            return mMagicEngine.getUploadLatency();
        }
        return 0;
    }

    public int getUploadSpeed()
    {
        if (mMagicEngine != null) {
            return mMagicEngine.getUploadSpeed();
        }
        return 0;
    }

    /**
     * Passed to registerCallback in initEngine and to unregisterCallback in destroyInternal, so
     * both calls must use this same instance.
     */
    public MediaProjection.Callback projectionCallback = new MediaProjectionCallback(this);

    @Override
    public void onClick(View v)
    {
        // Mic button: flips muted, pushes it to the engine, and updates the icon and the mic-off
        // tip. The pause tip shows only while livePaused is true.
        if (v.getId() == R.id.btn_toolbar_mic) {
            muted = !muted;
            setMuteAudio(muted);
            btnMic.setImageResource(
                    muted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
            LiveAppUtils.setViewVisibility(imgMicOffTip, muted ? View.VISIBLE : View.GONE);
            LiveAppUtils.setViewVisibility(tvLiveTip, livePaused ? View.VISIBLE : View.GONE);
            tvLiveTip.setText(AppResHelper.getString2(R.string.ccrlsdk_text_live_pause, new Object[0]));
            LiveAppUtils.showToastRes(AppContext.getApplication(), muted ? R.string.ccrlsdk_tip_mic_close
                                      : R.string.ccrlsdk_tip_mic_open, Toast.LENGTH_SHORT);
            CLog.i("RoomOpenLiveController", "点击了麦克风-->muteAudio:" + muted);
            return;
        }
        // Pause button: setCaptureEnabled inverts its argument, so pausing turns screen capture
        // off and resuming turns it back on.
        if (v.getId() == R.id.btn_toolbar_live_pause) {
            livePaused = !livePaused;
            setCaptureEnabled(livePaused);
            btnLivePause.setImageResource(livePaused ? R.drawable.ccrlsdk_btn_live_pause
                                          : R.drawable.ccrlsdk_btn_live_play);
            LiveAppUtils.setViewVisibility(tvLiveTip, livePaused ? View.VISIBLE : View.GONE);
            tvLiveTip.setText(AppResHelper.getString2(R.string.ccrlsdk_tip_live_pause_and_mute, new Object[0]));
            LiveAppUtils.showToastRes(AppContext.getApplication(), livePaused ? R.string.ccrlsdk_tip_live_pause
                                      : R.string.ccrlsdk_tip_live_resume, Toast.LENGTH_SHORT);
            // Pause and mic are kept in step. For example, with muted false, pressing pause sets
            // livePaused true, and the block below then sets muted true; pressing pause again
            // unmutes the mic.
            if (!livePaused && muted) { // 恢复录制设为开麦
                muted = !muted;
                setMuteAudio(muted);
                btnMic.setImageResource(
                        muted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
                LiveAppUtils.setViewVisibility(imgMicOffTip, muted ? View.VISIBLE : View.GONE);
            }
            if (livePaused && !muted) { // 暂停录制设为闭麦
                muted = !muted;
                setMuteAudio(muted);
                btnMic.setImageResource(
                        muted ? R.drawable.ccrlsdk_btn_mic_off : R.drawable.ccrlsdk_btn_mic_on);
                LiveAppUtils.setViewVisibility(imgMicOffTip, muted ? View.VISIBLE : View.GONE);
            }
            CLog.i("RoomOpenLiveController", LogBuilder.of("点击了暂停直播-->livePause:").append(livePaused).append(" muteAudio:").append(muted).toString());
            return;
        }
        // Close button: if a top activity is alive, a confirmation dialog is shown, but never
        // twice at once. With no top activity, the stream is ended directly, or ServiceHolder is
        // stopped when LiveInfoManager still reports recording.
        if (v.getId() == R.id.btn_toolbar_live_off) {
            CLog.i("RoomOpenLiveController", "点击关闭直播");
            if (AppContext.getTopActivity() != null) {
                if (AppContext.getTopActivity().isFinishing() || AppContext.getTopActivity().isDestroyed()) {
                    return;
                }
                if (closeDialog != null && closeDialog.isShowing()) {
                    return;
                }
                // The dialog is reused across clicks and only rebuilt when it is null; setting the
                // listeners again rebinds them to this controller.
                if (closeDialog != null) {
                    closeDialog.dismiss();
                }
                if (closeDialog == null) {
                    closeDialog = new EffectDialog(AppContext.getTopActivity());
                }
                closeDialog.setCancelable2(false)
                           .setCanceledOnTouchOutside2(false)
                           .setDialogTitle("提示")
                           .setMessage("确定停止直播吗")
                           .setPositiveButton(AppResHelper.getString2(R.string.ccrlsdk_text_cancel, new Object[0]))
                           .setPositiveClickListener(new CloseLiveClickListener(this))
                           .setNegativeButton(AppResHelper.getString2(R.string.ccrlsdk_text_confirm, new Object[0]))
                           .setNegativeClickListener(new StopLiveConfirmListener(this))
                           .setBackListener(new BackKeyCloseListener(this));
                closeDialog.setNegativeTextColor();
                // An exception from show() is only logged, and ToggleFlag(false) is still posted
                // afterwards.
                try {
                    closeDialog.show();
                } catch (Exception e) {
                    Log.e("UITools", "showNiftyDialog", e, true);
                }
                EventBus.getDefault().post(new ToggleFlag(false));
            } else if (!LiveInfoManager.getInstance().isRecording) {
                CLog.i("RoomOpenLiveController", "点击关闭直播-->（开播状态正常，Activity不存在）");
                finishLive();
            } else {
                CLog.i("RoomOpenLiveController", "点击关闭直播-->（开播状态异常，Activity不存在）");
                ServiceHolder.stop();
            }
        }
    }

    /**
     * Without a projection the stream cannot run, so the error is shown. When not yet live,
     * message 7 is armed for 60000 ms and message 5 is sent now; handleStartLiveFail cancels
     * message 7. When already live, message 1 is sent.
     */
    @Override
    public void onStop2()
    {
        if (ScreenRecorder.instance.mediaProjection != null) {
            if (liveStatus != LiveStatus.LIVING) {
                mainHandler.sendEmptyMessageDelayed(7, 60000);
                mainHandler.sendEmptyMessage(5);
            } else {
                Message.obtain(mainHandler, 1).sendToTarget();
            }
        } else {
            CLog.i("RoomOpenLiveController", "没有获取录屏权限，导致结束直播");
            showLiveError();
        }
    }

    public boolean isLivePause()
    {
        return livePaused;
    }

    /**
     * Title edits are pushed straight to the running engine; if there is no engine they are
     * dropped, and pushUserInfo later carries the current title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitleChangedEvent event)
    {
        if (mMagicEngine != null) {
            CLog.i("RoomOpenLiveController",
                   LogBuilder.of("修改标题-->").append(
                           LiveInfoManager.getInstance().getLiveTitle()).toString());

            mMagicEngine.setLiveTitle(LiveInfoManager.getInstance().getLiveTitle());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStateEvent event)
    {
        // In type 1, extra holds the previous network state and state holds the current one. For
        // example, extra 1 with state 0 shows the switched-to-mobile toast, extra 0 with state 1
        // shows the wifi toast, and any other pair shows no toast.
        switch (event.type) {
            case 1:
                CLog.i("RoomOpenLiveController",
                       String.format(Locale.getDefault(), "网络变更!! pre:%d cur:%d",
                                     event.extra, event.state));
                int toastId = 0;
                if (event.extra == 1 && event.state == 0) {
                    toastId = R.string.ccrlsdk_tip_network_changed_to_mobile;
                }
                if (event.extra == 0 && event.state == 1) {
                    toastId = R.string.ccrlsdk_tip_network_changed_to_wifi;
                }
                if (toastId != 0) {
                    LiveAppUtils.showToast(AppContext.getApplication(),
                                           AppResHelper.getString2(toastId, new Object[0]), Toast.LENGTH_LONG);
                }
                break;
            // When the network is lost, the stream stops and message 6 is rescheduled for 30000
            // ms. Removing message 6 first leaves only one pending message, even if several loss
            // events arrive.
            case -2:
                CLog.i("RoomOpenLiveController", "断网");
                if (mMagicEngine != null) {
                    mMagicEngine.stopLive();
                }
                mainHandler.removeMessages(6);
                mainHandler.sendEmptyMessageDelayed(6, 30000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View rootView)
    {
        // Listeners and start-up icons are bound only on the first call. The check for
        // LiveSettingActivity below runs on every call and closes that screen when it is on top.
        if (!viewBound) {
            viewBound = true;
            btnMic = (ImageView) rootView.findViewById(R.id.btn_toolbar_mic);
            btnLivePause = (ImageView) rootView.findViewById(R.id.btn_toolbar_live_pause);
            btnLiveOff = (ImageView) rootView.findViewById(R.id.btn_toolbar_live_off);
            imgMicOffTip = (ImageView) rootView.findViewById(R.id.img_mic_off_tip);
            tvLiveTip = (TextView) rootView.findViewById(R.id.tv_live_tip);

            btnLiveOff.setOnClickListener(this);
            btnLivePause.setOnClickListener(this);
            btnMic.setOnClickListener(this);

            btnLivePause.setImageDrawable(AppResHelper.getDrawable2(livePaused ? R.drawable.ccrlsdk_btn_live_pause
                                                                    : R.drawable.ccrlsdk_btn_live_play));
            btnMic.setImageDrawable(AppResHelper.getDrawable2(muted ? R.drawable.ccrlsdk_btn_mic_off
                                                              : R.drawable.ccrlsdk_btn_mic_on));
            liveView = (FloatWindowView) rootView;
        }
        if (AppContext.getTopActivity() != null) {
            if (AppContext.getTopActivity() instanceof LiveSettingActivity) {
                AppContext.getTopActivity().finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Flag event)
    {
        CLog.i("RoomOpenLiveController", LogBuilder.of("AppBackgroundEvent是否处在后台-->").append(event.value).toString());

        // A true value is logged as the app being in the background and stops the stream. A false
        // value restarts it through RecoverLiveRunnable after a 1000 ms delay.
        if (event.value) {
            onMagicPause();
        } else {
            postDelayed(new RecoverLiveRunnable(this), 1000);
        }
    }

    public EffectDialog closeDialog;

    @Override
    public void onLiveMsgNew(int msgType, int errorCode, int extra, Object msgObj)
    {
        // Every event type except 1007 and 1008 is also handed to LiveEventTask on TaskExecutor,
        // in addition to the switch below.
        if (msgType != 1007 && msgType != 1008) {
            TaskExecutor.execute(new LiveEventTask(this, msgType));
        }
        switch (msgType) {
            // These error codes go into the timed retry cycle rather than ending the stream at
            // once.
            case -4009:
            case -4008:
            case -4006:
            case -4005:
            case -4003:
                CLog.e("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live error!", true);
                restartOrFinishLive();
                break;
            case -4001:
                CLog.e("RoomOpenLiveController",
                       (!isLiving() ? "start live failed!! ----- " : "") + "[onLiveEvent-" + msgType + "] live verify error",
                       true);
                restartOrFinishLive();
                break;
            case -4002:
                CLog.e("RoomOpenLiveController",
                       (!isLiving() ? "start live failed!! ----- " : "") + "[onLiveEvent-" + msgType + "] live stream created error!",
                       true);
                // Error -4002 while live is retried. Before going live, it becomes message 2
                // carrying the engine error code, which handleStartLiveFail turns into a toast.
                if (isLiving()) {
                    restartOrFinishLive();
                    break;
                }
                Message.obtain(mainHandler, 2, errorCode).sendToTarget();
                break;
            case -4004:
                CLog.e("RoomOpenLiveController",
                       (!isLiving() ? "start live failed!! ----- " : "") + "[onLiveEvent-" + msgType + "] live cdn disconnected!",
                       true);
                // Error -4004 before going live does nothing beyond logging.
                if (isLiving()) {
                    restartOrFinishLive();
                }
                break;
            case -4015:
                CLog.e("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live error!", true);
                showLiveError();
                break;
            case -4014:
                CLog.e("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live invalid state!", true);
                showLiveError();
                break;
            case -4013:
                CLog.e("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live force stop", true);
                showLiveError();
                break;
            case -4016:
                CLog.e("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live error!", true);
                showError(AppResHelper.getString2(R.string.ccrlsdk_text_live_error_for_audio_together, new Object[0]));
                break;
            case 1001:
                CLog.i("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live stream created success!", true);
                break;
            case 1002:
                // A 1002 event that follows a retry moves restartStatus from CDN_DISCONNECTED to
                // CDN_CONNECTED. In every case the payload becomes pushUrl, or the empty string
                // when it is not a String, and the state becomes LIVING.
                if (isLiving() && restartStatus == RestartLiveStatus.CDN_DISCONNECTED) {
                    CLog.i("RoomOpenLiveController",
                           "[onLiveEvent-" + msgType + "] live cdn reconnected!  [title] "
                               + LiveInfoManager.getInstance().getLiveTitle() + ", [address] " + msgObj,
                           true);
                    restartStatus = RestartLiveStatus.CDN_CONNECTED;
                } else {
                    CLog.i("RoomOpenLiveController",
                           "[onLiveEvent-" + msgType + "] live cdn connected!  [title] "
                               + LiveInfoManager.getInstance().getLiveTitle() + ", [address] " + msgObj,
                           true);
                }
                pushUrl = msgObj instanceof String ? (String) msgObj : "";
                liveStatus = LiveStatus.LIVING;
                break;
            case 1003:
                CLog.i("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live send meta data success!", true);
                // A 1003 event means the stream is healthy again, so the retry window is closed,
                // and a later error starts a fresh 30-second window.
                lastRestartTime = 0;
                if (metaPending) {
                    // Both branches set the same status; the only difference is which message is
                    // logged, a restart success or a first start.
                    boolean restartSuc = restartStatus == RestartLiveStatus.ENGINE_RESTARTING;
                    metaPending = false;
                    restartStatus = RestartLiveStatus.ENGINE_RESTARTED;
                    if (restartSuc) {
                        CLog.i("RoomOpenLiveController", "restart engine success, then 'requestStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                    } else {
                        CLog.i("RoomOpenLiveController", "start engine success, then 'requestStartLive()'...", true);
                        restartStatus = RestartLiveStatus.START_LIVE_REQUESTING;
                    }
                    ReportUtil.sendBeginLive(String.valueOf(LiveInfoManager.getInstance().minQuality),
                                             "", String.valueOf(LiveInfoManager.getInstance().maxQuality));
                    CLog.i("RoomOpenLiveController", "request start live...", true);
                    // The request body carries the title, the push URL from event 1002, maxQuality
                    // as cid, and videotype 4. A JSONException is only logged, and the request is
                    // still sent.
                    JsonData jo = new JsonData();
                    try {
                        jo.mJsonData.put("videotitle", LiveInfoManager.getInstance().getLiveTitle());
                        jo.mJsonData.put("videoaddress", pushUrl);
                        jo.mJsonData.put("cid", LiveInfoManager.getInstance().maxQuality);
                        jo.mJsonData.put("videotype", 4);
                    } catch (JSONException e) {
                        CLog.e("RoomOpenLiveController", e.getMessage(), true);
                    }
                    TcpHelper.getInstance()
                             .send(requestTag, (short) 513, (short) 22, jo, true,
                                   true, new StartLiveTcpHandler(this));
                }
                break;
            case 1005:
                CLog.i("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live open mic failed", true);
                LiveAppUtils.showToastRes(AppContext.getApplication(),
                                          R.string.ccrlsdk_text_cant_use_mic, Toast.LENGTH_SHORT);
                break;
            case 1011:
                // Each duration payload is appended to LiveInfoManager's list, and every listener
                // then gets the total seconds that the manager derives from that list.
                if (msgObj instanceof Long) {
                    CLog.i("RoomOpenLiveController",
                           "[onLiveEvent-" + msgType + "] live get duration:"
                               + msgObj, true);
                    LiveInfoManager.getInstance().durations.add(((Long) msgObj).longValue());
                    for (LiveInfoManager.DurationListener listener : LiveInfoManager.getInstance().listeners) {
                        listener.onDurationChanged(LiveInfoManager.getInstance().getDurationSeconds());
                    }
                }
                break;
            default:
                // Any other code that CCLiveHelper classifies as an error ends with the error
                // dialog; non-error codes are ignored.
                if (CCLiveHelper.isLiveError(msgType)) {
                    CLog.e("RoomOpenLiveController", "[onLiveEvent-" + msgType + "] live error!", true);
                    showLiveError();
                    break;
                }
                break;
        }
    }

    /**
     * Handles message 2 from either a TCP reply or engine error -4002. Every path sends message 4,
     * and message 7 is always removed so the 60-second timer from onStop2 cannot fire afterwards.
     */
    public static void handleStartLiveFail(RoomOpenLiveController controller, Message msg)
    {
        if (controller.isLiving()) {
            controller.mainHandler.sendEmptyMessage(4);
            CLog.i("RoomOpenLiveController", "开播失败，出结束页面", true);
        } else {
            String s = "";
            int errorCode = 0;
            try {
                // The code arrives boxed in msg.obj. A null object leaves it at 0, and a
                // non-Integer object throws, which the catch below logs; the finally block still
                // sends message 4.
                if (msg.obj != null) {
                    errorCode = (Integer) msg.obj;
                }
                switch (errorCode) {
                    case 417:
                        s = AppResHelper.getString2(R.string.ccrlsdk_text_live_not_enough, new Object[0]);
                        break;
                    case 403:
                        s = AppResHelper.getString2(R.string.ccrlsdk_text_live_black, new Object[0]);
                        break;
                    case 419:
                        s = AppResHelper.getString2(R.string.ccrlsdk_text_live_less_than_18, new Object[0]);
                        break;
                    case 400:
                        s = AppResHelper.getString2(R.string.ccrlsdk_text_live_invalid, new Object[0]);
                        break;
                    case 500:
                        s = AppResHelper.getString2(R.string.ccrlsdk_text_live_server_error, new Object[0]);
                        break;
                    case 12:
                        s = AppResHelper.getString2(R.string.ccrlsdk_title_un_validate, new Object[0]);
                        break;
                    case 420:
                        s = AppResHelper.getString2(R.string.ccrlsdk_text_live_no_real_name, new Object[0]);
                        break;
                }

                // Codes without a mapped string fall through here. For example, 0 gives the
                // generic failure toast, 257 has its own string, and 999 is formatted into the
                // with-code string.
                if (TextUtils.isEmpty(s)) {
                    if(errorCode == 0) {
                        LiveAppUtils.showToast(AppContext.getApplication(),
                                AppResHelper.getString2(R.string.ccrlsdk_tip_start_live_failed, new Object[0]), Toast.LENGTH_LONG);
                    } else {
                        String msgInfo;
                        if(errorCode == 257) {
                            msgInfo = AppResHelper.getString2(R.string.ccrlsdk_tip_start_live_failed_257, new Object[0]);
                        } else {
                            msgInfo = AppResHelper.getString2(R.string.ccrlsdk_tip_start_live_failed_with_code, new Object[]{errorCode});
                        }
                        LiveAppUtils.showToast(AppContext.getApplication(),
                                msgInfo, Toast.LENGTH_LONG);
                    }
                } else {
                    LiveAppUtils.showToast(AppContext.getApplication(), s, Toast.LENGTH_LONG);
                }
                CLog.i("RoomOpenLiveController", "开播失败, failMsg:" + s);
            } catch (Exception e) {
                e.printStackTrace();
                CLog.e("RoomOpenLiveController", "onMsgStartLiveFail = " + e.toString(), true);
            } finally {
                controller.mainHandler.sendEmptyMessage(4);
            }
        }
        controller.mainHandler.removeMessages(7);
    }

    public static void onStartLiveResponse(RoomOpenLiveController controller, JsonData data, short sid, short cid)
    {
        // A reply that arrives after requestStopLive has cleared pushUrl is ignored, report
        // included.
        if (StringUtils.isNotEmpty(controller.pushUrl)) {
            int result = data.mJsonData.optInt("result");
            // Result 0 marks the stream LIVING, resets restartStatus to INIT and sends message 1.
            // Any other result goes to handleStartLiveFail as message 2 with that result as the
            // code. The begin-live report is sent in both cases.
            if (result == 0) {
                CLog.i("RoomOpenLiveController",
                       LogBuilder.of("onResponseLiveSuc: start live success! -->").append(data.mJsonData.toString())
                                 .toString());
                controller.liveStatus = LiveStatus.LIVING;
                controller.restartStatus = RestartLiveStatus.INIT;
                Message.obtain(controller.mainHandler, 1).sendToTarget();
            } else {
                CLog.e("RoomOpenLiveController",
                       "start live failed!! ----- start live tcp(sid:" + sid + ",cid:" + cid + ") result:"
                           + result + "--->jsonData = " + data.toString(), true);
                Message.obtain(controller.mainHandler, 2, result).sendToTarget();
            }
            ReportUtil.sendBeginLiveRes(String.valueOf(result), UserConfig.getUserUID(),
                                           String.valueOf(LiveInfoManager.getInstance().minQuality),
                                           String.valueOf(LiveInfoManager.getInstance().maxQuality));
        }
    }

    /**
     * Nothing happens while the network or the TCP link is down, so lastRestartTime is not set.
     * The first error opens a window, and each error within 30000 ms of its start reschedules
     * message 3 for 3000 ms. For example, errors at 0, 12000 and 31000 ms give two retries and
     * then a stop with the error dialog, unless a 1003 event reset the window in between.
     */
    public final void restartOrFinishLive()
    {
        if (!AppResHelper.isNetworkConnected(AppContext.getApplication())
                || !TCPClient.getInstance().isConnected()) {
            return;
        }
        CLog.i("RoomOpenLiveController", "restartOrFinishLive");
        long now = System.currentTimeMillis();
        if (lastRestartTime == 0) {
            restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
            lastRestartTime = now;
            mainHandler.removeMessages(3);
            mainHandler.sendEmptyMessageDelayed(3, 3000);
        } else if (now - lastRestartTime <= 30000) { // 30s 尝试重新推流3s一次
            restartStatus = RestartLiveStatus.CDN_DISCONNECTED;
            mainHandler.removeMessages(3);
            mainHandler.sendEmptyMessageDelayed(3, 3000);
        } else {
            if (isLiving()) {
                requestStopLive();
            }
            liveStatus = LiveStatus.LIVING_STOP;
            showLiveError();
        }
    }

    /**
     * Sends the same sid 513 and cid 22 as the start request, but with an empty address. It uses a
     * different tag from requestTag, so cancelling the start request in destroyInternal does not
     * cancel this one.
     */
    private void requestStopLive()
    {
        CLog.i("RoomOpenLiveController", "requestStopLive()");
        JsonData jo = new JsonData();
        try {
            jo.mJsonData.put("videotitle", LiveInfoManager.getInstance().getLiveTitle());
            jo.mJsonData.put("videoaddress", "");
            jo.mJsonData.put("cid", LiveInfoManager.getInstance().maxQuality);
            jo.mJsonData.put("videotype", 4);
        } catch (JSONException e) {
            CLog.e("RoomOpenLiveController", e.getMessage());
        }
        TcpHelper.getInstance().send("RoomOpenLiveController", (short) 513, (short) 22, jo, true,
                                     true, null);
        // Resets to the pre-start state: clearing pushUrl makes late start replies be ignored, and
        // re-arming metaPending makes the next 1003 event send a fresh start request.
        liveStatus = LiveStatus.LIVING_STOP;
        pushUrl = "";
        metaPending = true;
        canStart = true;
    }


    public final void requestLiveConfig()
    {
        // The response is handled by LiveRequestCallback, and maxQuality is sent as cid, as in the
        // TCP requests.
        int uid = UserConfig.getUserIntUID();
        int cid = LiveInfoManager.getInstance().maxQuality;
        RequestBuilder builder = HttpClient.newRequest();
        builder.url = LiveAppUtils.buildApiUrl(ApiConstants.LIVE_CONFIG);
        builder.addParam("uid", uid).addParam("cid", cid).build()
               .send(false, new LiveRequestCallback(this));
    }

    public void showLiveError()
    {
        showError(AppResHelper.getString2(R.string.ccrlsdk_text_live_error, new Object[0]));
    }

    /**
     * Calls mMagicEngine without a null check, so callers must make sure the engine exists, as
     * onMagicResume and restartEngine do. Each StringUtils.toInt result is passed on as-is.
     */
    public final void pushUserInfo()
    {
        int avatarId = StringUtils.toInt(UserInfoManager.getInstance().avatarUrl);
        int uid = StringUtils.toInt(UserInfoManager.getInstance().uid);
        int nicknameId = StringUtils.toInt(UserInfoManager.getInstance().nickname);

        LiveUserInfo liveUserInfo = new LiveUserInfo();
        liveUserInfo.uid = uid;
        liveUserInfo.avatarId = avatarId;
        liveUserInfo.nicknameId = nicknameId;
        liveUserInfo.roleType = 0;
        liveUserInfo.minQuality = LiveInfoManager.getInstance().minQuality;
        liveUserInfo.maxQuality = LiveInfoManager.getInstance().maxQuality;
        liveUserInfo.liveMode = 9;
        liveUserInfo.liveUrlId = StringUtils.toInt(LiveInfoManager.getInstance().liveUrl);
        liveUserInfo.captureType = CCLiveConstants.CAPTURE_TYPE_SCREEN_RECORDER_SDK;
        liveUserInfo.clientType = CCLiveConstants.CLIENT_TYPE_ANDROID_SDK;
        liveUserInfo.sourceType = 0;
        liveUserInfo.category = "game";
        liveUserInfo.deviceSn = AppConfig.getDeviceSN();
        liveUserInfo.deviceModel = DeviceInfo.getDeviceModel();
        liveUserInfo.liveId = LiveInfoManager.getInstance().liveId;
        liveUserInfo.liveTitle = LiveInfoManager.getInstance().getLiveTitle();
        liveUserInfo.userToken = UserTokenManager.userToken;
        JSONObject data = liveUserInfo.toJson();
        // When toJson returns null, the engine keeps whatever user info it had before and only a
        // warning is logged.
        if (data != null) {
            mMagicEngine.setUserInfo(data);
            CLog.i("RoomOpenLiveController", "set live user info... " + data, true);
        } else {
            CLog.w("RoomOpenLiveController", "set live user info, but json is null!!!", true);
        }
    }

    /**
     * The argument means paused: true turns screen capture off, because the engine receives the
     * negated value.
     */
    public void setCaptureEnabled(boolean enable)
    {
        if (mMagicEngine != null) {
            CLog.i("RoomOpenLiveController", "setVideoSwitch-->" + enable);
            mMagicEngine.enableCaptureScreen(!enable);
        }
    }

    public void setMuteAudio(boolean mute)
    {
        if (mMagicEngine != null) {
            CLog.i("RoomOpenLiveController", "setSoundSwitch-->" + mute);
            mMagicEngine.muteAudio(mute);
        }
    }

    /**
     * Restarts only when a projection exists, the state is LIVING and the network is up. Passing
     * true re-arms metaPending, so the 1003 event after the restart sends the start request again;
     * with false, no new request is sent.
     */
    public void restartEngine(boolean restoreMuteAudio)
    {
        CLog.i("RoomOpenLiveController", "will restartEngine?");
        if (ScreenRecorder.instance.mediaProjection == null) {
            return;
        }
        if (!isLiving()) {
            return;
        }
        if (!AppResHelper.isNetworkConnected(AppContext.getApplication())) {
            CLog.w("RoomOpenLiveController", "give up \"restart engine...\" --- network isn't Available!!!", true);
            return;
        }
        if (restartStatus != RestartLiveStatus.ENGINE_RESTARTING && mMagicEngine != null) {
            if(restoreMuteAudio) {
                metaPending = true;
            }
            restartStatus = RestartLiveStatus.ENGINE_RESTARTING;

            pushUserInfo();
            CLog.i("RoomOpenLiveController", "do restartEngine", true);
            // The stream is stopped before it is started with a freshly built config, so it picks
            // up the current mute state and projection; restartStatus stays ENGINE_RESTARTING
            // until the next 1003 event.
            mMagicEngine.stopLive();
            mMagicEngine.startLive(buildLiveConfig());
        }
    }
}
