/*
 * Runs a live-broadcast engine as a Handler on a caller-supplied HandlerThread. Commands arrive as
 * Message codes. handleMessage first forwards every message to the current stream, capture, cover
 * helper and aux processor, then maps known codes to the public methods. Code 101 must come first,
 * because initEngine creates the main-thread handler, wake lock, cover publisher, video link,
 * speed tester and push-URL manager that later calls use. Streams work as a current/next pair:
 * startLive and restartLive queue a next stream while the current one stops, and onLiveEnd
 * promotes it. Listener events are posted to the main looper, and release defers cleanup until a
 * running stream ends.
 */
package com.netease.cc.newlive.ccliveengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.CCLiveHelper;
import com.netease.cc.newlive.CCMLGlobal;
import com.netease.cc.newlive.EngineConfig;
import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.LiveEventListener;
import com.netease.cc.newlive.MLiveCCPublishStreamStateListener;
import com.netease.cc.newlive.SavePictureTask;
import com.netease.cc.newlive.capture.CaptureFactory;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.cover.CoverDelivery;
import com.netease.cc.newlive.cover.CoverHelper;
import com.netease.cc.newlive.cover.CoverPublisher;
import com.netease.cc.newlive.processor.AuxProcessor;
import com.netease.cc.newlive.processor.AuxProcessorFactory;
import com.netease.cc.newlive.render.RenderRectMgr;
import com.netease.cc.newlive.speedTest.SpeedTester;
import com.netease.cc.newlive.stream.LiveStream;
import com.netease.cc.newlive.stream.LiveStreamFactory;
import com.netease.cc.newlive.stream.NativeVLink;
import com.netease.cc.newlive.utils.EnvConfig;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.LogUtil;
import com.netease.cc.newlive.utils.NativeUtil;
import com.netease.cc.newlive.utils.ReportUtil;
import com.netease.cc.newlive.utils.SwitcherConfig;

import java.io.File;

import org.json.JSONObject;

/**
 * Also acts as the capture callback, the engine listener handed to components, and the stream
 * listener, so capture, cover and stream code all call back into this object.
 */
public class LiveEngine extends Handler implements ICapture.CaptureCallback, InnerCCEngineListener, LiveStream.StreamListener {
    private LiveEventListener eventListener = null;

    /**
     * Quit safely as the last step of cleanup.
     */
    private HandlerThread handlerThread;

    /**
     * Used by postEvent to reach the UI thread; it is null until message 101 runs initEngine, and
     * cleanup clears it.
     */
    private Handler mainHandler = null;

    /**
     * Shared state passed to capture, streams and helpers; its status field gates handleMessage,
     * stopLive, restartLive and release.
     */
    private LiveItem liveItem = null;

    /**
     * Created only by the surface constructors through initRender; it stays null otherwise.
     */
    private ICapture capture = null;

    private CoverHelper controller = null;

    private NativeVLink vLink;

    private SpeedTester speedTester;

    private CoverPublisher pictureProcessor = null;

    private PowerManager.WakeLock wakeLock;

    private PushUrlManager pushUrlManager;

    /**
     * Stream currently running. At most one stream waits in nextStream, and onLiveEnd starts it
     * after destroying this one.
     */
    private LiveStream liveStream;
    private LiveStream nextStream;

    private AuxProcessor auxProcessor = null;
    private RenderRectMgr renderRectMgr = null;

    public Context getContext() {
        return liveItem.context;
    }

    /**
     * Binds the handler to the given thread's looper, so every message is handled on that thread;
     * the thread must already be started for getLooper to return a looper.
     */
    public LiveEngine(Context context, HandlerThread handlerThread) {
        super(handlerThread.getLooper());
        this.handlerThread = handlerThread;
        liveItem = new LiveItem();
        liveItem.context = context;
    }

    /**
     * GLSurfaceView extends SurfaceView, so both surface constructors share initRender.
     */
    public LiveEngine(Context context, HandlerThread handlerThread, GLSurfaceView surface) {
        this(context, handlerThread);
        initRender(surface);
    }

    public LiveEngine(Context context, HandlerThread handlerThread, SurfaceView surface) {
        this(context, handlerThread);
        initRender(surface);
    }

    /**
     * Runs on message 101. Acquires a screen-bright wake lock with no timeout, which stays held
     * until cleanup releases it. Capture, if a surface constructor created it, is initialised
     * last, after globals, HTTP and switch settings are ready.
     */
    @SuppressLint({"InvalidWakeLockTag", "WakelockTimeout"})
    private void initEngine(EngineConfig engineConfig) {
        mainHandler = new Handler(Looper.getMainLooper());

        PowerManager manager = ((PowerManager) liveItem.context.getSystemService(Context.POWER_SERVICE));
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MLIVECC");
        wakeLock.acquire();

        liveItem.engineConfig = engineConfig;
        CCMLGlobal.init(liveItem.context, engineConfig);
        HttpUtils.Init();

        // Logging to file is on only when the log_2_file switch reads exactly 1.
        LogUtil.enableLog2File(SwitcherConfig.getSwitcherValueInt(liveItem.context, "log_2_file") == 1);

        SwitcherConfig.getSwitcherConfig(liveItem.context);

        pictureProcessor = new CoverPublisher();
        controller = new CoverHelper(this, liveItem, pictureProcessor);
        vLink = new NativeVLink(liveItem.context);
        speedTester = new SpeedTester();

        pushUrlManager = new PushUrlManager();

        if (capture != null) {
            capture.init();
        }
    }

    public void resume() {
        LogUtil.LOGF("CCVideo_EMGINE", "onResume");

        capture.resume();
    }

    public void pauseLive() {
        LogUtil.LOGF("CCVideo_EMGINE", "do stop live for pause");

        capture.pause();
        stopCurrentStream(false);
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            liveItem.liveInfo.title = title;
            vLink.setLiveTitle(title);
        }
    }

    public void updateConMic(long sid, String extraData) {
        // Acts only when the tag or the session id changed. For example, sid 5 with the stored
        // session id does nothing, while a new session id under sid 5 stores both values and, if
        // streaming, restarts so the stream reconnects with them.
        if (liveItem.liveConfig.getConMicTag() != sid || !TextUtils.equals(liveItem.liveConfig.getConMicSessionId(), extraData)) {
            liveItem.liveConfig.setConMicTag(sid);
            liveItem.liveConfig.setConMicSessionId(extraData);
            if (liveItem.status == LiveItem.StreamStatus.STREAMING) { // 在直播中，需要重新连接直播流
                restartLive();
            }
        }
    }

    public void updateLiveInfo(JSONObject jsonObject) {
        liveItem.liveInfo.updateExtraInfo(jsonObject);
        // The cover upload names the anchor by uid and the user token got over TCP (3/28).
        liveItem.uploadParams.uid = liveItem.liveInfo.uid;
        liveItem.uploadParams.token = liveItem.liveInfo.extraInfo.optString("token");
    }

    public void setEventListener(LiveEventListener listener) {
        eventListener = listener;
    }

    public void setPublishStateListener(MLiveCCPublishStreamStateListener listener) {

    }

    public void accessLink() {
        vLink.accessVideoLink();
    }

    public void exitLink() {
        LogUtil.LOGF("CCVideo_EMGINE", "exit video link");
        vLink.exitVideoLink();
    }

    public void startLive(LiveConfig liveConfig) {
        // Duration restarts at zero for each live; stopLive reports this value in event 1011 when
        // no stream is running.
        liveItem.liveStats.liveDuration = 0;

        liveItem.liveConfig.copy(liveConfig);
        // Works on liveItem's config, not the caller's argument, so candidate removal and the
        // chosen URL land there.
        pushUrlManager.tryCandidatePushUrl(liveItem.liveConfig);

        LogUtil.LOGF("CCVideo_EMGINE", "start live " + liveItem.liveConfig.toString());

        // With no stream, the new one starts at once. Otherwise it waits in nextStream while the
        // current stream stops, and onLiveEnd starts it.
        if (liveStream == null) {
            liveStream = LiveStreamFactory.create(liveItem, capture, vLink, this);
            liveStream.start();
        } else {
            nextStream = LiveStreamFactory.create(liveItem, capture, vLink, this);

            stopCurrentStream(false);
        }
    }

    private void stopCurrentStream(boolean noBlock) {
        if (liveStream != null) {
            liveStream.stop(noBlock, null);
        }
    }

    public void stopLive() {
        LogUtil.LOGF("CCVideo_EMGINE", "stopLive");
        // Ignored once the live is already stopped or released.
        if (liveItem.status == LiveItem.StreamStatus.STOP_LIVE || liveItem.status == LiveItem.StreamStatus.RELEASE) {
            LogUtil.LOGE("CCVideo_EMGINE", "stopLive error for invalid state " + liveItem.status);

            return;
        }

        // Dropping the queued stream first keeps onLiveEnd from starting it after this stop.
        destroyNextStream();
        // Event 1011 is posted directly when no stream exists or streaming already stopped;
        // otherwise the stop callback posts it with the duration the stream reports.
        if (liveStream == null || liveItem.status == LiveItem.StreamStatus.STOP_STREAM) {
            postEvent(eventListener, 1011, 0, 0, liveItem.liveStats.liveDuration);
        }

        if (liveStream == null) {
            return;
        }

        // The stop is non-blocking, and finishStop is called right after it is requested.
        liveStream.stop(true, new LiveStream.StopCallback() {
            @Override
            public void onStopped(long duration) {
                postEvent(eventListener, 1011, 0, 0, duration);
            }
        });

        liveStream.finishStop();
    }

    public boolean isStreaming() {
        return liveItem.status == LiveItem.StreamStatus.STREAMING;
    }

    public void setCaptureRect(final Rect rect) {
        if (capture != null) {
            capture.setCaptureRect(rect);
        }
    }

    public void setDevMode(boolean enable) {
        LogUtil.LOGI("CCVideo_EMGINE", "set dev mode " + enable);
        NativeUtil.setDevMode(enable);
        EnvConfig.setDevMode(enable, liveItem.context);
    }

    public void enableLog(boolean enable) {
        LogUtil.enableLog(enable);
    }

    public void setSpeedTestType(int type) {
        liveItem.liveInfo.speedTestType = type;
        speedTester.startTest(liveItem, eventListener);
    }

    public void setOrientation(final int orientation) {
        LogUtil.LOGF("setLiveOrientation " + orientation);

        liveItem.liveConfig.setOrientation(orientation);
        capture.updateOrientation();
    }

    public int getUploadBitrate() {
        return liveItem.liveStats.uploadBitrate;
    }

    public int getFrameRate() {
        return liveItem.liveStats.frameRate;
    }

    public void savePicture(File targetFile, Bitmap bitmap, short mergeMode, SavePictureTask.OnPictureSaveListener snapShotCallBack) {
        // The format is passed as the ordinal of JPEG in Bitmap.CompressFormat.
        SavePictureTask task = new SavePictureTask(targetFile, Bitmap.CompressFormat.JPEG.ordinal(), snapShotCallBack);

        // Both camera modes mirror on both axes (scale -1), and every mode except CAMERA_LIVE_2nd
        // rotates 180. So CAMERA_LIVE gives rotate 180 with scales -1, CAMERA_LIVE_2nd gives
        // rotate 0 with scales -1, and any other mode gives rotate 180 with scales 1.
        boolean flip = false;
        if (liveItem.engineConfig.getCaptureMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE
                || liveItem.engineConfig.getCaptureMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE_2nd) {
            flip = true;
        }

        int rotate = 0;
        if (liveItem.engineConfig.getCaptureMode() != CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE_2nd) {
            rotate = 180;
        }
        task.setRotate(rotate);

        task.sethScale(flip ? -1.0f : 1.0f);
        task.setvScale(flip ? -1.0f : 1.0f);

        task.setMergePic(bitmap, mergeMode);
        // Nothing is written here; the task is handed to the cover publisher inside a delivery,
        // and the listener is passed along with it.
        pictureProcessor.publish(new CoverDelivery.Builder()
                                      .setSaveTask(task)
                                      .build());
    }

    public void setLogo(Bitmap bitmap, int x, int y, int align) {
        LogUtil.LOGF("CCVideo_EMGINE", "set draw logo: bmp(" + (bitmap == null ? "null" : bitmap.hashCode()) + ") x(" +
                x + ") y(" + y + ") align(" + align
                + ")");

        // renderRectMgr exists only after a surface constructor ran initRender.
        renderRectMgr.setLogo(bitmap, x, y, align);
    }

    public void setWaterMark(Bitmap bitmap, int x, int y, int align) {
        LogUtil.LOGF("CCVideo_EMGINE", "set water mark: bmp(" + (bitmap == null ? "null" : bitmap.hashCode()) + ") x(" +
                x +
                ") y(" + y + ") align(" + align + ")");
        renderRectMgr.setWaterMark(bitmap, x, y, align);
    }

    public void fillVideoRect(Rect rect) {
        // Reports the captured frame size, not the video size from getVideoWidth/Height. For
        // example, a 1280x720 frame fills left 0, top 0, right 1280, bottom 720.
        if (rect == null) return;

        rect.left = 0;
        rect.top = 0;
        rect.right = liveItem.frameWidth;
        rect.bottom = liveItem.frameHeight;
    }

    public int getVideoWidth() {
        return liveItem.videoWidth;
    }

    public int getVideoHeight() {
        return liveItem.videoHeight;
    }

    public void setMultiLiveFlag(int type) {
        liveItem.liveConfig.setConmic(type);
        vLink.setMultLiveFlag(type);
    }

    public void onBitrateChange(int bitrate) {
        // Non-positive bitrates are dropped before reaching the stream.
        if (bitrate <= 0) {
            return;
        }

        if (liveStream != null) {
            liveStream.setBitrate(bitrate);

            // Message 705 comes back through handleMessage, which forwards it to the components;
            // the switch itself has no case for it.
            obtainMessage(705).sendToTarget();
        }
    }

    private void initRender(SurfaceView surfaceView) {
        renderRectMgr = new RenderRectMgr();

        // This engine is passed twice, as capture callback and as listener, and renderRectMgr is
        // shared with the aux processor, which also receives the logos and watermarks set later.
        capture = CaptureFactory.create(surfaceView, liveItem, this,
                                                                   renderRectMgr, this);

        auxProcessor = AuxProcessorFactory.create(this, renderRectMgr, liveItem);
    }

    @Override
    public String getFilesDirPath() {
        if (liveItem.context != null) {
            return liveItem.context.getFilesDir().getAbsolutePath();
        }

        // Empty string when no context is set.
        return "";
    }

    @Override
    public CoverPublisher getPictureProcessor() {
        return pictureProcessor;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops every message once release marks RELEASE or cleanup clears liveItem, so queued
        // commands never reach released components.
        if (liveItem == null || liveItem.status == LiveItem.StreamStatus.RELEASE) {
            LogUtil.LOGF("Error invalid msg for release, msg:" + msg.what);
            return;
        }

        // Each component sees every message before the switch, including the engine's own command
        // codes and codes the switch ignores.
        if (liveStream != null) {
            liveStream.handleMessage(msg);
        }

        if (capture != null) {
            capture.handleMessage(msg);
        }

        if (controller != null) {
            controller.handleMessage(msg);
        }

        if (auxProcessor != null) {
            auxProcessor.onMessage(msg);
        }

        switch (msg.what) {
        case 101: {
            // obj is either a built EngineConfig or an Object[] of capture mode, URL type and tink
            // context, in that order.
            if (msg.obj instanceof EngineConfig) {
                initEngine((EngineConfig) msg.obj);
            } else {
                Object[] arr = (Object[]) msg.obj;
                EngineConfig engineConfig = new EngineConfig.Builder().captureMode((CCLiveConstants.CAPTURE_MODE) arr[0]).urlType((CCLiveConstants.URL_TYPE) arr[1]).tinkContext(arr[2]).build();
                initEngine(engineConfig);
            }
        }
        break;

        case 102:
            resume();
            break;

        case 103: {
            pauseLive();
        }
        break;

        case 104:
            startLive((LiveConfig) msg.obj);
            break;

        case 105: {
            stopLive();
        }
        break;

        case 150:
            release();
            break;

        case 114: {
            setSpeedTestType(msg.arg1);
        }
        break;

        case 106: {
            setOrientation(msg.arg1);
        }
        break;

        case 147: {
            onBitrateChange(msg.arg1);
        }
        break;

        case 107: {
            enableLog((Boolean) msg.obj);
        }
        break;

        case 108: {
            setDevMode((Boolean) msg.obj);
        }
        break;

        case 109: {
            setEventListener((LiveEventListener) msg.obj);
        }
        break;

        case 110: {
            setPublishStateListener((MLiveCCPublishStreamStateListener) msg.obj);
        }
        break;

        case 111: {
            setTitle((String) msg.obj);
        }
        break;

        case 142: {
            // arr holds a Long sid and a String session id.
            Object[] arr = (Object[]) msg.obj;
            updateConMic((Long) arr[0], (String) (arr[1]));
        }
        break;

        case 117:
            accessLink();
            break;

        case 118:
            exitLink();
            break;

        case 141: {
            setMultiLiveFlag(msg.arg1);
        }
        break;

        case 128: {
            Object[] arr = (Object[]) msg.obj;
            // arr[2] must be a boxed Short for the cast to succeed.
            savePicture((File) arr[0], (Bitmap) arr[1], (short) arr[2], (SavePictureTask.OnPictureSaveListener) arr[3]);
        }
        break;

        case 112: {
            restartLive();
        }
        break;

        case 129: {
            updateLiveInfo((JSONObject) msg.obj);
        }
        break;

        case 121: {
            // x and y come in arg1 and arg2, and the alignment comes as an Integer in arr[1]; a
            // null array is ignored (the same applies to case 122).
            Object[] arr = (Object[]) msg.obj;
            if (arr != null) {
                setWaterMark((Bitmap) arr[0], msg.arg1, msg.arg2, (Integer) arr[1]);
            }
        }
        break;

        case 122: {
            Object[] arr = (Object[]) msg.obj;
            if (arr != null) {
                setLogo((Bitmap) arr[0], msg.arg1, msg.arg2, (Integer) arr[1]);
            }
        }
        break;
        default:
            break;
        }
    }

    @Override
    public void onStreamStateChanged(int state) {
        // Only the current stream is told; a queued next stream does not see the state change.
        if (liveStream != null) {
            liveStream.onStreamStateChanged(state);
        }
    }

    public void dispatchEvent(final int code, final int arg1, final int arg2,
                              final Object obj) {
        if (eventListener != null) {
            postEvent(eventListener, code, arg1, arg2, obj);
        }

        // The listener gets every code, but reporting and file logging skip code 1007.
        if (code != 1007) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ccid", liveItem.liveInfo.ccid);
                jsonObject.put("type", "[new_cc_live]");
                jsonObject.put("event", "LiveEvent code=" + code + " arg1=" + arg1 + " arg2=" + arg2);

                ReportUtil.report(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.LOGF("CCVideo_EMGINE", "LiveEvent code-" + code + " arg1-" + arg1 + " arg2-" + arg2);
        }
    }

    @Override
    public void onEvent(final int code, final Object o) {
        // Component events carry no int arguments, so both are sent as 0.
        dispatchEvent(code, 0, 0, o);
    }

    public int[] getPreviewSize() {
        if (capture != null) {
            return capture.getPreviewSize();
        }

        return null;
    }

    // 直播中时停止当前直播流并创建新的直播流任务，当前流结束后切换到新任务
    public boolean restartLive() {
        LogUtil.LOGF("do restart cur-" + liveStream + " next-" + nextStream);

        boolean ret = false;
        // Runs only while STREAMING. Any earlier queued stream is destroyed so exactly one
        // replacement waits. It returns false in any other state, and handleLiveError then posts
        // the error.
        if (liveItem.status == LiveItem.StreamStatus.STREAMING) {
            liveStream.stop(false, null);

            destroyNextStream();

            nextStream = LiveStreamFactory.create(liveItem, capture, vLink, this);

            LogUtil.LOGF("do restart suc");

            ret = true;
        } else {
            LogUtil.LOGF("do restart fail stat error: " + liveItem.status);
        }
        return ret;
    }

    private void handleLiveError(int code, int arg1, int arg2, Object obj) {
        // A retry that restarts successfully swallows the error. For example, -4011 while
        // STREAMING restarts and posts nothing, while the same code in another state posts it with
        // an empty-string object.
        boolean eventHandled = true;

        if (pushUrlManager.shouldRetry(code, liveItem)) {
            if (!restartLive()) {
                eventHandled = true;
            } else {
                eventHandled = false;
            }
        } else {
            // Without a retry, the current stream is stopped without blocking.
            stopCurrentStream(true);
        }

        if (eventHandled && eventListener != null) {
            postEvent(eventListener, code, arg1, arg2, "");
        }
    }

    @Override
    public void onStateChanged(LiveItem.StreamStatus state) {
        switch (state) {
        case STREAMING:
            // Cover handling is enabled only while streaming.
            controller.setEnabled(true);
            break;
        case STOP_STREAM:
            controller.setEnabled(false);
            break;
            default:
                break;
        }
    }

    @Override
    public void onLiveEnd(int stopCode) {
        LogUtil.LOGI("CCVideo_EMGINE", "on live end " + liveStream + " next " + nextStream);

        // The ended stream is destroyed and cleared before 1010 goes through onError, so any error
        // handling it triggers finds no current stream.
        liveStream.destroy();
        liveStream = null;

        onError(1010, stopCode, 0, null);

        // A stream queued by startLive or restartLive takes over and starts here.
        if (nextStream != null) {
            liveStream = nextStream;
            nextStream = null;

            liveStream.start();
        }

        // release deferred cleanup while a stream existed; it runs here once that stream has
        // ended.
        if (liveItem.status == LiveItem.StreamStatus.RELEASE) {
            cleanup();
        }
    }

    @Override
    public void onError(int code, int arg1, int arg2, Object obj) {
        // Codes that are neither live events nor live errors are dropped without posting or
        // reporting.
        boolean isLiveEvent = CCLiveHelper.isLiveEvent(code);
        if (!CCLiveHelper.isLiveError(code) && !isLiveEvent) {
            return;
        }

        if (isLiveEvent) {
            // Code 1003 records the push URL in use and refills the retry budget through the
            // push-URL manager.
            if (code == 1003) {
                pushUrlManager.recordPushUrl(liveItem);
            }

            postEvent(eventListener, code, arg1, arg2, obj);
        } else {
            handleLiveError(code, arg1, arg2, obj);
        }

        ReportUtil.reportLiveEvent(liveItem.liveInfo, code, arg1, arg2);
    }

    public void onCaptureFail(int errReason) {
        onError(errReason, 0, 0, null);
    }

    /**
     * Needs mainHandler from initEngine. The listener is captured at posting time and null-checked
     * on the main thread, so callers may pass null.
     */
    private void postEvent(LiveEventListener listener, int code, int par1, int par2, Object o) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLiveMsgNew(code, par1, par2, o);
                }
            }
        });
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            wakeLock = null;
        }
    }

    private void destroyNextStream() {
        LogUtil.LOGI("CCVideo_EMGINE", "destroy next task, cur-" + liveStream + " next-" + nextStream);

        if (nextStream != null) {
            nextStream.destroy();
            nextStream = null;
        }
    }

    /**
     * An active or starting live is stopped first, then the status becomes RELEASE so
     * handleMessage drops later messages. If a stream still exists, cleanup waits for onLiveEnd;
     * otherwise it runs now. Repeat calls return early.
     */
    public void release() {
        LogUtil.LOGF("CCVideo_EMGINE", "release start");
        if (liveItem.status == LiveItem.StreamStatus.RELEASE) {
            return;
        }

        if (liveItem.status == LiveItem.StreamStatus.START_LIVE || liveItem.status == LiveItem.StreamStatus.STREAMING) {
            destroyNextStream();
            stopLive();
        }
        liveItem.status = LiveItem.StreamStatus.RELEASE;

        if (liveStream == null) {
            cleanup();
        }

        LogUtil.LOGF("CCVideo_EMGINE", "release end");
    }

    /**
     * Releases the components and global helpers and the wake lock, then clears liveItem so
     * anything still queued is rejected by handleMessage. It quits the thread last with
     * quitSafely, which still delivers messages already due.
     */
    private void cleanup() {
        long startTime = System.currentTimeMillis();
        LogUtil.LOGF("CCVideo_EMGINE", "clean start");

        if (capture != null) {
            capture.release();
            capture = null;
        }

        if (auxProcessor != null) {
            auxProcessor.release();
            auxProcessor = null;
        }

        if (pictureProcessor != null) {
            pictureProcessor.release();
            pictureProcessor = null;
        }

        if (controller != null) {
            controller.release();
            controller = null;
        }

        if (speedTester != null) {
            speedTester.release();
            speedTester = null;
        }

        if (vLink != null) {
            vLink.destroy();
            vLink = null;
        }

        if (mainHandler != null) {
            mainHandler = null;
        }

        CCMLGlobal.uninit();
        HttpUtils.Release();

        releaseWakeLock();

        if (liveItem != null) {
            liveItem.liveConfig = null;
            liveItem.context = null;
            liveItem = null;
        }
        eventListener = null;

        LogUtil.LOGF("CCVideo_EMGINE", "before quit");

        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }

        LogUtil.LOGF("CCVideo_EMGINE", "clean end " + (System.currentTimeMillis() - startTime));
    }
}
