/*
 * Keeps the SDK's process-wide state in static fields and drives its lifecycle. The host calls
 * init with a config and setUniSdkToken with a login type and token. startLive checks both through
 * checkInitData, and only when they pass does it run initInner and open the live settings screen.
 * initInner creates the singleton, registers it on the event bus, and sets up MMKV storage, a
 * background HandlerThread, the TCP connection and SdkController. destroy undoes this while
 * hasInitSDK is true. fromZhimaIntent parses a scheme intent, and onProcessZhimaIntent posts the
 * auth starter. Every method shares the static fields, so init must come before startLive.
 */
package com.netease.ccrlsdk;

import app.support.text.builder.LogBuilder;
import app.live.helper.LiveAppUtils;
import lib.live.core.gift.GiftCache;
import lib.live.core.gift.GiftConfigFetcher;
import lib.live.core.gift.GiftConfigSubscriber;
import app.image.ImageLoaderManager;
import lib.live.core.kv.MmkvErrorHandler;
import app.login.session.LoginManager;
import sdk.record.app.live.core.ScreenRecorder;
import sdk.record.app.event.ConfigUpdateEvent;
import sdk.record.app.live.core.log.LogConfigurer;
import lib.live.core.tcp.TcpTaskReconMgr;
import app.manager.AppActivityManager;
import app.manager.AppContext;
import app.manager.ServiceHolder;
import app.device.DeviceInfo;
import app.common.base.module.util.StringUtils;
import app.thread.MainThreadHandler;
import app.sdk.init.SdkCallbackProvider;
import app.sdk.init.SdkContextProvider;
import app.sdk.init.SdkController;
import app.sdk.init.ZhimaAuthStarter;
import lib.live.sdk.scheme.intent.ZhimaAuthIntent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.utils.CCRegex;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.CCRecordLiveService;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ccrlsdk.live.model.RecordLiveParam;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class CCRecordLiveSDKMgr {
    /**
     * Also names the background HandlerThread in initHandler and is passed to
     * ImageLoaderManager.initImageLoader.
     */
    public static final String TAG = "CCRecordLiveSDKMgr";
    /**
     * Created when the class loads; destroy clears its queued messages but keeps the reference, so
     * it stays usable afterwards.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    @SuppressLint("StaticFieldLeak")
    public static CCRecordLiveSDKMgr mInstance;
    /**
     * Built by initHandler on mBackgroundHandlerThread; destroy quits the thread and clears the
     * queue but leaves both references set.
     */
    public static Handler mBackgroundHandler;
    public static HandlerThread mBackgroundHandlerThread;

    /**
     * Application context, stored by the constructor or by onOpenRoom when still null; destroy
     * does not clear it, so it outlives mInstance.
     */
    public static Context mContext;

    /**
     * Set by init and read by most static methods; initInner dereferences it without a null check,
     * so init must run first.
     */
    public static LiveSDKInitConfig liveSDKInitConfig;
    /**
     * loginType and loginToken are stored by setUniSdkToken; checkInitData needs a non-empty token
     * and a type accepted by isTargetLoginType.
     */
    public static int loginType;
    public static String loginToken;
    /**
     * Copied from the config's callback in initInner.
     */
    public CCLiveSDKCallback mCCLiveSDKCallback;
    public FragmentActivity mMainActivity;
    public Activity mTopActivity;

    /**
     * Stores only the application context, into the static field; any exception (for example a
     * null context) is logged and swallowed, leaving mContext as it was.
     */
    public CCRecordLiveSDKMgr(Context context) {
        try {
            mContext = context.getApplicationContext();
        } catch (Exception e) {
            Log.e("TAG_SDK", "CCRecordLiveSDKMgr", e, true);
        }
    }

    /**
     * True only when a config exists and passes vertifyData, context is non-null, the token is
     * non-empty and the type is 1 or 7; without a config the token is never looked at.
     */
    public static boolean checkInitData(Context context) {
        if (liveSDKInitConfig != null && liveSDKInitConfig.vertifyData()) {
            if (context == null) {
                return false;
            }

            return !StringUtils.isEmpty(loginToken) && isTargetLoginType(loginType);
        }

        return false;
    }

    /**
     * Acts only with a debug config: it stores the credentials on LoginManager with loginType 100
     * and sets hasLoginTask, making no login call itself.
     */
    public static void debugLogin(String userName, String password) {
        if (liveSDKInitConfig == null) {
            return;
        }

        if (liveSDKInitConfig.isDebug) {
            LoginManager.getInstance().loginType = 100;
            LoginManager.getInstance().userName = userName;
            LoginManager.getInstance().password = password;
            LoginManager.getInstance().hasLoginTask = true;
        }

    }

    /**
     * Does nothing unless initialized. Queued work and the background thread stop first, then
     * screens, the live service, login, reconnection, TCP and SdkController are torn down, and
     * finally caches and providers are cleared.
     */
    public static void destroy() {
        if (hasInitSDK()) {
            Log.i("TAG_SDK", "CCRecordLiveSDKMgr destroy", true);

            if (mBackgroundHandlerThread != null) {
                mBackgroundHandlerThread.quit();
            }

            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }

            if (mBackgroundHandler != null) {
                mBackgroundHandler.removeCallbacksAndMessages(null);
            }

            AppActivityManager.instance.finishAllActivities();

            if (DeviceInfo.isServiceRunning(AppContext.getApplication(), CCRecordLiveService.class.getName())) {
                Log.i("TAG_SDK", "CCRecordLiveSDKMgr destroy CCRecordLiveService.unbindService()", true);
                CCRecordLiveService.unbindLiveService();
            }

            LoginManager.getInstance().logout();

            // Unregistered from the bus and nulled so the old reconnection manager stops receiving
            // events.
            if (TcpTaskReconMgr.instance != null) {
                CLog.i("TCPTaskReconMgr", "destroy", true);
                LiveAppUtils.unregisterBus(TcpTaskReconMgr.instance);
                TcpTaskReconMgr.instance = null;
            }

            LiveAppUtils.unregisterBus(mInstance);
            TCPClient.getInstance().onDestroy();
            SdkController.destroy();
            // After this hasInitSDK returns false, while mContext, liveSDKInitConfig and the token
            // remain, so a later startLive can initialize again with the same data.
            mInstance = null;
            GiftCache.clear();
            ScreenRecorder.instance.configure(false);
            TcpHelper.getInstance().cancelAll();
            ServiceHolder.sdkCallbackProvider = null;
            AppContext.setTopActivity(null);
        }
    }

    public static boolean fromZhimaIntent(Intent intent) {
        String schemeData = intent.getDataString();
        if (schemeData != null) {
            // Strips every whitespace character before parsing.
            schemeData = schemeData.replaceAll("\\s*", "");
        }

        ZhimaAuthIntent zhimaIntent = null;
        if (!StringUtils.isEmpty(schemeData)) {
            schemeData = CCRegex.isQunLink(schemeData) ? CCRegex.dashToSlash(schemeData) : schemeData;
            // Drops everything through the first "//"; when there is none, indexOf returns -1 and
            // only the first character is dropped.
            schemeData = schemeData.substring(schemeData.indexOf("//") + 2);

            if (StringUtils.isNotEmpty(schemeData)) {
                zhimaIntent = new ZhimaAuthIntent();
                // The limit of 2 splits only at the first "?", so a later "?" stays inside
                // paramsBlock.
                String[] components = schemeData.split("[?]", 2);

                String actionBlock = components[0];
                String paramsBlock = null;
                if (components.length > 1)
                    paramsBlock = components[1];

                if (actionBlock.contains("/")) {
                    // The path is everything after the first "/", query included.
                    zhimaIntent.path = schemeData.substring(schemeData.indexOf("/") + 1);

                    // segN fields come from the full string, so the last one can carry "?query",
                    // while segNSub fields come from the action part only. The limit of 5 keeps
                    // extra slashes in the fifth piece. The i < segments.length guards are needed
                    // because a "/" in the query adds pieces. For example,
                    // "zhimaauth/content?u=a/b" gives three full pieces but two action pieces, so
                    // seg2 is "b" and seg2Sub stays unset.
                    String[] segmentsWithQuery = schemeData.split("/", 5);
                    String[] segments = actionBlock.split("/", 5);
                    for (int i = 0; i < segmentsWithQuery.length; i++) {
                        switch (i) {
                            case 0:
                                zhimaIntent.action = StringUtils.decode(segmentsWithQuery[0]);
                                break;
                            case 1:
                                zhimaIntent.seg1 = StringUtils.decode(segmentsWithQuery[1]);
                                if (i < segments.length) {
                                    zhimaIntent.seg1Sub = StringUtils.decode(segments[1]);
                                }
                                break;
                            case 2:
                                zhimaIntent.seg2 = StringUtils.decode(segmentsWithQuery[2]);
                                if (i < segments.length) {
                                    zhimaIntent.seg2Sub = StringUtils.decode(segments[2]);
                                }
                                break;
                            case 3:
                                zhimaIntent.seg3 = StringUtils.decode(segmentsWithQuery[3]);
                                if (i < segments.length) {
                                    zhimaIntent.seg3Sub = StringUtils.decode(segments[3]);
                                }
                                break;
                            case 4:
                                zhimaIntent.seg4 = StringUtils.decode(segmentsWithQuery[4]);
                                if (i < segments.length) {
                                    zhimaIntent.seg4Sub = StringUtils.decode(segments[4]);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Without a "/", the whole action block becomes the action, and no path or
                    // segments are set.
                    zhimaIntent.action = actionBlock;
                }

                if (StringUtils.isNotEmpty(paramsBlock)) {
                    HashMap<String, String> params = new HashMap<>();
                    if (StringUtils.isNotEmpty(paramsBlock)) {
                        // Pairs without "=" are skipped; values are decoded but keys are not, and
                        // a repeated key keeps its last value.
                        String[] paramPairs = paramsBlock.split("&");
                        if (paramPairs.length > 0) {
                            for (String keyValuePair : paramPairs) {
                                String[] paramAry = keyValuePair.split("=", 2);
                                if (paramAry.length >= 2) {
                                    params.put(paramAry[0], StringUtils.decode(paramAry[1]));
                                }
                            }
                        }
                    }
                    zhimaIntent.params = params;
                }
            }
        }

        // Only the action decides the result; the other parsed fields are not returned.
        return zhimaIntent != null && "zhimaauth".equals(zhimaIntent.action);
    }

    /**
     * Returns "" without a config or callback; otherwise it passes through whatever the host
     * returns, null included.
     */
    public static String getGameRoleInfo() {
        String roleInfo = "";
        if (liveSDKInitConfig != null && liveSDKInitConfig.CCLiveSDKCallback != null) {
            roleInfo = liveSDKInitConfig.CCLiveSDKCallback.getGameRoleInfo();
        }

        return roleInfo;
    }

    @Nullable
    public static CCRecordLiveSDKMgr getInstance() {
        return mInstance;
    }

    /**
     * The fixed default is used only when there is no config; otherwise prefix and postfix are
     * concatenated, so a null prefix appears as the text "null".
     */
    public static String getLiveSDKInitConfigIntentScheme() {
        String scheme = "ccrlsdk://zhimaauth/content";
        if (liveSDKInitConfig != null) {
            scheme = liveSDKInitConfig.intentSchemePrefix + liveSDKInitConfig.intentSchemePostfix;
        }

        return scheme;
    }

    /**
     * Both the singleton and the application context must be set; destroy clears only the
     * singleton.
     */
    public static boolean hasInitSDK() {
        return mInstance != null && mContext != null;
    }

    public static void init(LiveSDKInitConfig config) {
        liveSDKInitConfig = config;
    }

    /**
     * Installs this instance behind AppContext's context provider.
     */
    private void initApplicationWrapper() {
        AppContext.sdkContextProvider = new SdkContextProvider(this);
    }

    /**
     * Each call starts a new thread and replaces the earlier references; initInner calls it on
     * every run.
     */
    public static void initHandler() {
        mBackgroundHandlerThread = new HandlerThread(TAG);
        mBackgroundHandlerThread.start();
        mBackgroundHandler = new Handler(mBackgroundHandlerThread.getLooper());
    }

    /**
     * Precondition: init has supplied a config. An existing singleton is reused, but providers,
     * storage, handler thread, TCP and SdkController are set up again on every call.
     */
    public static void initInner(@NonNull Context context) {
        long startTS = System.currentTimeMillis();
        if (mInstance == null) {
            mInstance = new CCRecordLiveSDKMgr(context);
            LiveAppUtils.registerBus(mInstance);
        }

        mInstance.initApplicationWrapper();
        mInstance.initSDKMgrWrapper();
        // Only an Activity context becomes the top activity.
        if (context instanceof Activity) {
            AppContext.setTopActivity((Activity) context);
        }

        // 默认初始化失败时改用自定义目录重试
        try {
            MMKV.initialize(mContext);
        } catch (Error | Exception e) {
            CLog.e("KVUtils", "initialize error : " + e);
            MMKV.initialize(mContext.getFilesDir().getAbsolutePath() + "/mmkv", new MmkvErrorHandler(mContext));
        }
        // Runs until the stored flag is set; the flag is written as true right after, so later
        // inits skip this block.
        if (!LiveAppUtils.getMmkvBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", false)) {
            long transferStartTS = System.currentTimeMillis();
            CLog.i("KVUtils", String.format("transferData cost time : %sms", System.currentTimeMillis() - transferStartTS));
            LiveAppUtils.saveMmkvBoolean("com.netease.ccrecordlivesdk.app.setting", "key_shared_data_transfer", true);
        }
        // Throws NullPointerException if init was never called.
        mInstance.mCCLiveSDKCallback = liveSDKInitConfig.CCLiveSDKCallback;
        LogConfigurer.configure(AppContext.getApplication());
        CLog.i("TAG_SDK", "initinner ");
        ImageLoaderManager.initImageLoader(TAG);
        initHandler();
        // 连接 TCP，连上后由 TcpTaskReconMgr 发起自动登录
        TcpTaskReconMgr.getInstance().connect();
        SdkController.init(isDebugMode(), mContext);
        // Reports total time since startTS.
        Log.i("TAG_SDK", String.format(Locale.getDefault(), "init take:%s(ms)", System.currentTimeMillis() - startTS));
    }

    private void initSDKMgrWrapper() {
        ServiceHolder.sdkCallbackProvider = new SdkCallbackProvider(this);
    }

    /**
     * With no config this returns true, so debug behaviour is the default before init.
     */
    public static boolean isDebugMode() {
        return liveSDKInitConfig == null || liveSDKInitConfig.isDebug;
    }

    // 支持开播的登录类型
    public static boolean isTargetLoginType(int loginType) {
        // Only 1 and 7 pass; for example 100, the type debugLogin sets, returns false.
        boolean isTarget = false;
        switch (loginType) {
            case 1:
            case 7:
                isTarget = true;
                break;
        }
        return isTarget;
    }

    /**
     * Returns silently unless the SDK is initialized and UserConfig reports a login; the starter
     * is posted through MainThreadHandler rather than run inline.
     */
    public static void onProcessZhimaIntent(Activity activity) {
        if (!hasInitSDK()) {
            return;
        }

        if (!UserConfig.getLoginState()) {
            return;
        }

        MainThreadHandler.post(new ZhimaAuthStarter(activity));
    }

    /**
     * Type and token are stored even before init, so checkInitData sees them later. An immediate
     * login happens only when initialized and not yet logged in; a supported type with an empty
     * token does nothing, and an unsupported type only logs a warning.
     */
    public static void setUniSdkToken(int type, @NotNull String token) {
        loginType = type;
        loginToken = token;

        if (hasInitSDK() && !LoginManager.getInstance().loggedIn) {
            if (isTargetLoginType(loginType)) {
                if (StringUtils.isNotEmpty(loginToken)) {
                    LoginManager.getInstance().login2(loginToken);
                }
            } else {
                CLog.w(TAG, LogBuilder.create("开播参数错误，loginType = ").append(loginType).append(
                        "  loginToken = ").append(loginToken).toString());
            }
        }
    }

    /**
     * Does nothing once initialized. On valid data it initializes and opens the settings screen
     * with the configured game type and name. Otherwise the unsupported-login-type toast takes
     * precedence; a supported type with a bad config or empty token shows the init-data toast.
     */
    public static void startLive(@NonNull Context context) {
        if (!hasInitSDK()) {
            if (checkInitData(context)) {
                initInner(context);
                LiveSettingActivity.launch(liveSDKInitConfig.gameType, liveSDKInitConfig.gameName);
            } else if (!isTargetLoginType(loginType)) {
                Toast.makeText(context, R.string.ccrlsdk_tip_un_support_login_type, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.ccrlsdk_tip_un_support_init_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delivered on the main thread once initInner has registered the instance. Gift config is
     * fetched only for "game_gift_config" and only while GiftCache holds no gifts, so events after
     * loading do not refetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigUpdateEvent action) {
        if ("game_gift_config".equals(action.configType) && GiftCache.gifts.size() == 0) {
            CLog.d("GiftConfigHelper", "initGiftConfig start ");
            LiveAppUtils.toTransformedObservable(
                    new GiftConfigFetcher()
            ).subscribe(new GiftConfigSubscriber());
        }
    }

    /**
     * Restores mContext if it is null, then unbinds any running live service before binding a new
     * one, so only one session stays bound.
     */
    public void onOpenRoom(Context context, int gameTYpe, int roomId) {

        if (context != null && mContext == null) {
            mContext = context.getApplicationContext();
            Log.e("TAG_SDK", "CCRecordLiveSDKMgr onOpenGameRoom set context", true);
        }

        if (DeviceInfo.isServiceRunning(AppContext.getApplication(), CCRecordLiveService.class.getName())) {
            Log.i("TAG_SDK", "CCRecordLiveSDKMgr onOpenGameRoom CCRecordLiveService.unbindService()", true);
            CCRecordLiveService.unbindLiveService();
        }

        // With neither context available, it only logs an error and binds nothing.
        if (mContext != null) {
            Log.i("TAG_SDK", String.format(Locale.getDefault(), "CCRecordLiveSDKMgr onOpenGameRoom roomId:%d, channelId:%d", gameTYpe, roomId), true);
            RecordLiveParam param = new RecordLiveParam();
            // The gameTYpe argument becomes the param's roomId and the roomId argument becomes its
            // channelId, matching the log labels.
            param.roomId(gameTYpe).channelId(roomId);
            CCRecordLiveService.bindLiveService(param);
        } else {
            Log.e("TAG_SDK", String.format(Locale.getDefault(), "CCRecordLiveSDKMgr onOpenGameRoom roomId:%d, channelId:%d,  context is null!!!", gameTYpe, roomId), true);
        }
    }
}
