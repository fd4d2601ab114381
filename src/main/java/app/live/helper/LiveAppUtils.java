/*
 * Static helpers for a live-streaming module, grouped around four jobs. The first builds request
 * URLs by putting a host in front of relative paths, with the host chosen by ApiConstants.isDev.
 * The second runs real-name verification and phone-bind queries over TCP, either fire-and-forget
 * or as RxJava observables, and stores the results in RealNameConfig before posting an EventBus
 * event. The third moves runtime-permission requests through listeners, dispatchers and
 * settings-page intents; these helpers cast each PermissionRequest to both PermissionRequestState
 * and ActivityRequester, so any other implementation throws ClassCastException. Shared mutable
 * state is the lazily created static sListenerHolder and PermissionConstants.micCheckResult, which
 * checkMicPermission writes and then reads back later in the same call.
 */
package app.live.helper;

import app.support.text.builder.LogBuilder;
import app.auth.token.JwtCallback;
import app.sdk.ui.dialog.EffectDialog;
import app.sdk.ui.dialog.ProgressDialog;
import sdk.record.app.live.core.ErrorMessages;
import app.live.sdk.common.http.query.WordQueryBuilder;
import app.sdk.common.framework.http.callback.ResponseCallback;
import lib.live.base.core.http.request.WordQueryTask;
import app.net.tcp.rx.RxHelper;
import app.net.tcp.rx.TcpRequestObservable;
import app.net.tcp.rx.transform.TransformerHolder;
import app.record.sdk.config.ApiConstants;
import app.util.layout.Dimensions;
import app.live.sdk.image.callback.ImageLoadCallback;
import app.live.sdk.image.display.loader.ImageLoadingConfig;
import app.live.sdk.image.display.loader.ImageLoadingListenerWrapper;
import app.permission.PermissionConstants;
import app.live.sdk.permission.network.NetworkChecker;
import app.permission.sensor.PermissionChecker;
import app.live.sdk.permission.runtime.intent.PermissionIntentFactory;
import app.live.sdk.permission.runtime.request.ActivityRequester;
import app.live.sdk.permission.runtime.request.PermissionRequest;
import app.live.sdk.permission.runtime.request.PermissionRequestState;
import app.live.sdk.permission.runtime.request.PermissionTarget;
import app.live.sdk.permission.runtime.request.dispatch.PermissionDispatcher;
import app.common.util.DismissClickListener;
import app.manager.AppContext;
import app.device.DeviceInfo;
import app.sdk.resource.AppResHelper;
import app.common.base.module.util.StringUtils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 工具类
 */

public class LiveAppUtils {
    /**
     * Shared process-wide through a public static. addListener or removeListener creates it on
     * first use and reuses it after that.
     */
    public static RealNameController sListenerHolder;
    public static long sLastCheckTime = 0;

    /**
     * 包含不属于http请求的判断
     */
    public static boolean isNotHttpUrl(String url) {
        return TextUtils.isEmpty(url) || (!url.startsWith("http"));
    }

    /**
     * Absolute http or https URLs come back unchanged. Anything else, including null or empty,
     * gets the API host put in front, and the dev host is used when ApiConstants.isDev is set.
     */
    public static String buildApiUrl(String url) {
        if (!isNotHttpUrl(url)) {
            return url;
        }

        String host;
        if (ApiConstants.isDev) {
            host = "http://api.dev.example";
        } else {
            host = "http://api.example";
        }


        // Joins host and path in that order. The path is added as given, so a relative path needs
        // its own leading separator for the URL to be well formed.
        return LogBuilder.concat(host, url);
    }

    /**
     * Uses the same pass-through rule as buildApiUrl, but the host it puts in front uses https.
     */
    public static String buildSecureUrl(String url) {
        if (isNotHttpUrl(url)) {
            return LogBuilder.concat(ApiConstants.isDev ? "https://dev.example" : "https://www.example", url);
        }

        return url;
    }

    /**
     * Uses the same pass-through rule, with the mshare host over http.
     */
    public static String buildMshareUrl(String url) {
        if (isNotHttpUrl(url)) {
            return LogBuilder.concat(ApiConstants.isDev ? "http://mshare.dev.example" : "http://mshare.example", url);
        }

        return url;
    }

    /**
     * Reads a flag stored in AppConfig; nothing is computed here.
     */
    public static boolean isSignAgreementSigned() {
        return AppConfig.getSignedForSignAgreement();
    }

    public static boolean isSignAgreementUpgraded() {
        return AppConfig.getUpgradeForSignAgreement();
    }

    /**
     * Uses the same pass-through rule, with the mshare host over https.
     */
    public static String buildSecureMshareUrl(String url) {
        if (isNotHttpUrl(url)) {
            return LogBuilder.concat(ApiConstants.isDev ? "https://mshare.dev.example" : "https://mshare.example", url);
        }

        return url;
    }

    /**
     * Uses the same pass-through rule, with the monitor host chosen by ApiConstants.isDev.
     */
    public static String buildMonitorUrl(String url) {
        if (isNotHttpUrl(url)) {
            String host;
            if (ApiConstants.isDev) {
                host = "http://mmonitor.dev.example";
            } else {
                host = "http://mmonitor.example";
            }

            return LogBuilder.concat(host, url);
        }
        return url;
    }

    /**
     * Arguments alternate key, value, key, value. For example ("uid", 5, "module", "live") gives
     * {uid=5, module=live}. A repeated key keeps the value from its last pair, because HashMap.put
     * overwrites.
     */
    public static Map<Object, Object> buildParamMap(Object... args) {
        // A null array and an odd count are both rejected, because an odd count would leave the
        // last key without a value.
        if (args == null || args.length % 2 != 0) {
            throw new IllegalArgumentException("args must be even");
        }

        Map<Object, Object> paramMap = new HashMap<>();

        for (int i = 0; i < args.length; i += 2) {
            paramMap.put(args[i], args[i + 1]);
        }

        return paramMap;
    }

    /**
     * 由sid和cid组成tcp key
     */

    public static String formatTcpKey(short sid, short cid) {
        // Masking with 0xFFFF turns each short into its unsigned value, so negative ids still give
        // positive numbers in the key. For example, sid (short)-1 and cid 2 give "65535_2".
        return (sid & 0xFFFF) + "_" + (cid & 0xFFFF);
    }

    /**
     * Observable.create does no work until someone subscribes. Each subscription then runs
     * TcpRequestObservable with this key, these ids and this parameter map.
     */
    public static Observable<JSONObject> requestTcp(short sid, short cid, Map<Object, Object> paramMap) {
        // The millisecond suffix keeps keys for repeated sid/cid pairs apart. Two calls in the
        // same millisecond still produce the same key.
        String tcpKey = formatTcpKey(sid, cid) + "_" + System.currentTimeMillis();
        Observable<JSONObject> observable = Observable.create(new TcpRequestObservable(tcpKey, sid, cid, paramMap, false));
        return observable;
    }

    /**
     * 将InputMethodManager中仍引用该Context的View置空，避免内存泄漏。
     */
    public static void fixInputMethodLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
        Field f;
        Object obj_get;
        try {
            for (String param : arr) {
                // getDeclaredField throws NoSuchFieldException when a field does not exist on the
                // running Android version. The exception jumps to the catch below, so the
                // remaining names in the array are not visited.
                f = imm.getClass().getDeclaredField(param);
                if (f == null) {
                    continue;
                }
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // The comparison is by identity, so a View whose context only wraps
                    // destContext does not match and is left in place.
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                        android.util.Log.d("LeakFixHelper", "fixInputMethodManagerLeak set null v_get="
                                + v_get + " field: " + f + " dest_context=" + destContext);
                    } else {
                        android.util.Log.d("LeakFixHelper", "fixInputMethodManagerLeak break, context is not suitable, get_context="
                                + v_get.getContext() + " field: " + f + " dest_context=" + destContext);
                    }
                }
            }
        } catch (Throwable t) {
            // Every failure ends here: missing fields, access errors or a failing set. It is
            // logged and not rethrown.
            CLog.e("LeakFixHelper", t.toString());
        }
    }

    /**
     * 获取当前APP日志等级
     */

    public static int getLogLevel() {
        // Reads the online config key "log_level", passing 5 as the fallback value.
        return OnlineAppConfig.getIntValue("log_level", 5);
    }

    /**
     * Negative input is clamped to 0, and minutes never roll over into hours. For example, 3725
     * seconds gives "62:05" and -3 gives "00:00".
     */
    public static String formatTime(int second) {
        if (second < 0) {
            second = 0;
        }
        int min = second / 60;
        int sec = second % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * A null context skips the toast silently, and the same holds for the resource-id variant
     * below.
     */
    public static void showToast(final Context context, final String res, final int length) {
        if (context != null) {
            Toast.makeText(context, res, length).show();
        }
    }

    public static void showToastRes(final Context context, final int res, final int length) {
        if (context != null) {
            Toast.makeText(context, res, length).show();
        }
    }

    /**
     * Builds an intent that carries only the data URI and sets no action. Returns false when
     * startActivity throws, for example when no installed activity can handle the URI.
     */
    public static boolean openUri(Context context, String url, boolean canFindNewTask) {
        boolean success = true;
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        // Android needs FLAG_ACTIVITY_NEW_TASK when the intent is started from a context that is
        // not an Activity.
        if (canFindNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Checking first makes repeated calls harmless, because EventBus throws if the same subscriber
     * registers twice.
     */
    public static void registerBus(Object target) {
        if (!EventBus.getDefault().isRegistered(target)) {
            EventBus.getDefault().register(target);
        }
    }

    /**
     * Same guard as registerBus, so unregistering an object that never registered does nothing.
     */
    public static void unregisterBus(Object target) {
        if (EventBus.getDefault().isRegistered(target)) {
            EventBus.getDefault().unregister(target);
        }
    }

    /**
     * 设置view的visibility。
     *
     * @param v          要设置的view，如果为null则不做处理。
     * @param visibility visibility取值
     */
    public static void setViewVisibility(View v, int visibility) {
        // Nothing happens when the view is null or already has the requested visibility. Any
        // running animation is cleared before the view is set to GONE.
        if (v != null && v.getVisibility() != visibility) {
            if (visibility == View.GONE) {
                v.clearAnimation();
            }
            v.setVisibility(visibility);
        }
    }

    /**
     * 设置背景
     */
    public static void setViewBackground(View v, Drawable background) {
        if (v != null) {
            v.setBackground(background);
        }
    }

    public static void setViewEnabled(View v, boolean enabled) {
        if (v == null) {
            return;
        }
        v.setEnabled(enabled);
    }

    /**
     * A null callback gives a null listener. The config object is built either way but is only
     * used when a wrapper is created.
     */
    public static ImageLoadingListener wrapImageLoadingListener(ImageLoadCallback callback) {
        ImageLoadingConfig config = new ImageLoadingConfig();
        return callback == null ? null : new ImageLoadingListenerWrapper(config, callback);
    }

    /**
     * "word" is always put into the map, even when null, while "pos" is added only when non-empty.
     * The URL follows the same relative-or-absolute rule as the other builders, with its own host
     * pair.
     */
    public static WordQueryTask sendWordQuery(String word, ResponseCallback callback, String pos) {
        Map<String, String> params = new HashMap<>();
        params.put("word", word);
        if (StringUtils.isNotEmpty(pos)) {
            params.put("pos", pos);
        }
        WordQueryBuilder builder = new WordQueryBuilder();
        String url = ApiConstants.wordQueryUrl;
        builder.url = isNotHttpUrl(url)
                ? LogBuilder.concat(ApiConstants.isDev ? "http://192.168.229.156" : "http://mega.example", url)
                : url;
        builder.params = params;
        WordQueryTask task = builder.build();

        // The boolean passed to execute depends only on whether the calling thread owns the main
        // looper: false on the main thread, true everywhere else. The task is returned after
        // execute has been called.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.execute(false, callback);
        } else {
            task.execute(true, callback);
        }
        return task;
    }

    /**
     * Fire-and-forget version of the real-name query, with the reply handled by
     * CheckRealNameHandler. fetchRealNameInfo sends the same sid and cid as an observable, except
     * that there uid comes from getUserUID instead of getUserIntUID.
     */
    public static void checkRealNameInfo() {
        JsonData jsonParams = JsonData.obtain();
        try {
            jsonParams.mJsonData.put("uid", UserConfig.getUserIntUID());
            jsonParams.mJsonData.put("module", "live");
            jsonParams.mJsonData.put("from_app", CCRecordLiveSDKMgr.getLiveSDKInitConfigIntentScheme());
            jsonParams.mJsonData.put("app_version", DeviceInfo.getAppVersion(AppContext.getApplication()));
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316,
                    (short) 2213, jsonParams,
                    true, true, new CheckRealNameHandler());
        } catch (Exception e) {
            // A failure while building the JSON parameters or sending the request is only logged,
            // so the caller never sees it.
            Log.e("AuthTcp", LogBuilder.newBuilder("checkRealNameInfo").append(e.getMessage()).toString(), false);
        }
    }

    /**
     * Creates the shared controller if needed and then calls fetchMobileInfo on it with the
     * observer.
     */
    public static void addListener(final JwtCallback observer) {
        if (sListenerHolder == null) {
            sListenerHolder = new RealNameController();
        }
        sListenerHolder.fetchMobileInfo(observer);
    }

    /**
     * Creates the shared controller in the same way and then calls fetchInfo on it with the
     * observer.
     */
    public static void removeListener(final JwtCallback observer) {
        if (sListenerHolder == null) {
            sListenerHolder = new RealNameController();
        }
        sListenerHolder.fetchInfo(observer);
    }

    /**
     * Stores a real-name reply for the current user in RealNameConfig and then posts an EventBus
     * event carrying the resulting status.
     */
    public static void saveRealNameAuthInfo(JSONObject jsonObject) {
        int uid = StringUtils.toInt(UserConfig.getUserUID());
        // Nothing is stored or posted unless the current user's uid converts to a positive int.
        if (uid <= 0) {
            return;
        }

        // A missing reply resets auth status to -1 and adult status to 0, and posts an event with
        // status -1 so subscribers learn about the reset.
        if (jsonObject == null) {
            CLog.e("TAG_REAL_NAME", "saveRealNameAuthInfo jsonObject == null");
            EventBus.getDefault().post(new Dimensions(-1, 0));
            RealNameConfig.setAuthStatus(-1);
            RealNameConfig.setAdultStatus(0);
            return;
        }

        final RealNameInfo realNameInfo = JsonModel.parseObject(jsonObject, RealNameInfo.class);

        // A reply whose uid differs from the current user is dropped without changing any stored
        // state.
        if (realNameInfo.uid != uid) {
            CLog.w("TAG_REAL_NAME", "saveRealNameAuthInfo realNameInfo.uid != uid");
            return;
        }

        // The status comes from RealNameInfo.updateStatus(). The same value is stored here and
        // posted in the event at the end of the method.
        int status = realNameInfo.updateStatus();
        RealNameConfig.setAuthStatus(status);
        RealNameConfig.setAdultStatus(realNameInfo.isAdult);

        String authInfoJsonStr = jsonObject.toString();
        if (StringUtils.isNotEmpty(authInfoJsonStr)) {
            RealNameConfig.setAuthInfo(authInfoJsonStr);
        }

        // 实名认证未初始化或认证失败时，保存钱包实名数据
        if (realNameInfo.isAuthNotInitialOrAuthFailed()) {
            // Wallet real-name data is saved only under the not-initialised-or-failed condition
            // above, and only when the reply contains that object.
            JSONObject param = jsonObject.optJSONObject("wallet_realname");
            if (param != null) {
                RealNameConfig.setAuthWalletData(param.toString());
            }
        }

        EventBus.getDefault().post(new Dimensions(status, 0));
    }

    /**
     * Nothing is sent until subscription. The TCP reply goes through RxHelper.resultExtractor(),
     * and RealNameInfoConsumer then runs on each extracted object before it reaches the
     * subscriber.
     */
    public static Observable<JSONObject> fetchRealNameInfo() {

        return requestTcp((short) -24316,
                (short) 2213,
                buildParamMap("uid", UserConfig.getUserUID(),
                        "module", "live",
                        "from_app", CCRecordLiveSDKMgr.getLiveSDKInitConfigIntentScheme(),
                        "app_version", DeviceInfo.getAppVersion(AppContext.getApplication())))
                .flatMap(RxHelper.resultExtractor())
                .doOnNext(new RealNameInfoConsumer());
    }

    /**
     * fromCallable defers the call until subscription. compose then applies the shared
     * TransformerHolder.transformer to every observable built here.
     */
    public static <T> Observable<T> toTransformedObservable(Callable<T> callable) {
        return Observable.fromCallable(callable).compose(TransformerHolder.transformer);
    }

    /**
     * 获取绑定信息
     */

    public static void fetchPhoneBindInfo(boolean fromCache) {
        try {
            JsonData jsonParams = JsonData.obtain();
            // With fromCache true no "fromcache" key is sent at all. With fromCache false, 0 is
            // sent explicitly.
            if (!fromCache) {
                jsonParams.mJsonData.put("fromcache", 0);
            }
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3,
                    (short) 40, jsonParams, true, true, new FetchPhoneBindHandler());
        } catch (Exception e) {
            Log.e("AuthTcp", "fetchPhoneBindInfo", e, true);
        }
    }

    /**
     * 验证权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkAppOpsPermission(Context context, String permission, boolean bIsGetPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (StringUtils.isNotEmpty(permission)) {
                try {
                    Field field = AppOpsManager.class.getDeclaredField("sOpPerms");
                    field.setAccessible(true);
                    // The field is static, so Field.get ignores the object argument given here.
                    String[] array = (String[]) field.get(AppOpsManager.class);
                    int op = -1;
                    for (int i = 0, len = array.length; i < len; i++) {
                        if (permission.equals(array[i])) {
                            op = i;
                            break;
                        }
                    }
                    if (op > -1) {
                        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                        int mode = (Integer) AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class)
                                .invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                        return bIsGetPermission ? mode == AppOpsManager.MODE_ALLOWED : mode != AppOpsManager.MODE_IGNORED;
                    }
                } catch (Exception e) {
                    Log.e("PermissionUtil", "反射调取AppOpsManager失败", false);
                }
                // Every path that cannot reach checkOp returns true. That covers a permission
                // missing from the array, a reflection failure, an empty permission and API levels
                // below KitKat.
                return true;
            }
            return true;
        }
        return true;
    }


    /**
     * API判断权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method;
            try {
                method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Throwable t) {
                Log.e("PermissionUtil", "反射调取AppOpsManager失败", false);
                return false;
            }
        }
        Log.e("PermissionUtil", "Below API 19 cannot invoke!", false);
        return false;
    }


    /**
     * A platform or support Fragment host is unwrapped to its Activity, which is null while the
     * fragment is detached. Any other host is cast to Activity and throws if it is not one.
     */
    public static Activity resolveActivity(PermissionTarget target) {
        ActivityRequester requester = (ActivityRequester) target;
        Object object = requester.host;
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) object).getActivity();
        }
        return (Activity) object;
    }

    /**
     * Applies exactly the same unwrapping as resolveActivity.
     */
    public static Activity resolveHostActivity(PermissionTarget target) {
        ActivityRequester requester = (ActivityRequester) target;
        Object object = requester.host;
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        if (object instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) object).getActivity();
        }
        return (Activity) object;
    }

    /**
     * For example, request code 7 and a MainActivity host give "Key{requestCode=7, object=<full
     * class name>}". Only the class name is used, so two hosts of the same class share a key, and
     * a null obj throws.
     */
    public static String buildRequestKey(Object obj, int requestCode) {
        return "Key{"
                + "requestCode=" + requestCode
                + ", object=" + obj.getClass().getName()
                + '}';
    }

    public static PermissionTarget toPermissionTarget(Activity activity) {
        return new ActivityRequester(activity);
    }

    /**
     * Compares the first entry of requestCodes with the current requestCode. When they differ, the
     * active request stored under the first code's key is cancelled. For example, requestCodes {3,
     * 5} with requestCode 5 cancels the request keyed with 3. An empty requestCodes array throws.
     */
    public static void cancelPendingRequest(PermissionRequest target) {
        PermissionRequestState permissionRequest = (PermissionRequestState) target;
        int requestCode = permissionRequest.requestCodes[0];
        if (permissionRequest.requestCode != requestCode) {
            String key = buildRequestKey(((ActivityRequester) target).host, requestCode);
            PermissionRequestState executor = PermissionRequestState.activeRequests.get(key);
            if (executor != null) {
                executor.cancel();
            }
        }
    }

    /**
     * The granted listener runs before any other pending request is cancelled.
     */
    public static void notifyGranted(PermissionRequest target) {
        PermissionRequestState impl = (PermissionRequestState) target;
        if (impl.grantedListener != null) {
            impl.grantedListener.onGranted(impl.requestCode);
        }
        cancelPendingRequest(target);
    }

    /**
     * Listener-based path: when the permission is already held, this goes to notifyGranted;
     * otherwise it goes to requestPermissionWithRationale, which reports the denial.
     */
    public static void handlePermissionCheck(PermissionRequest target) {
        if (PermissionChecker.hasPermission(resolveActivity((PermissionTarget) target), ((PermissionRequestState) target).permission)) {
            notifyGranted(target);
        } else {
            requestPermissionWithRationale(target);
        }
    }

    /**
     * Dispatcher-based path: the dispatcher registered for the host's class receives either
     * onGranted or the denial sequence in requestPermission.
     */
    public static void checkAndRequest(PermissionRequest target) {
        Activity activity = resolveActivity((PermissionTarget) target);
        String permission = ((PermissionRequestState) target).permission;
        boolean granted = PermissionChecker.hasPermission(activity, permission);
        if (granted) {
            requestPermissionsDirect(target);
        } else {
            requestPermission(target);
        }
    }

    public static void requestPermissionsDirect(PermissionRequest target) {
        ActivityRequester request = (ActivityRequester) target;
        PermissionRequestState receipt = (PermissionRequestState) target;
        String s = request.host.getClass().getName();
        // Dispatchers are looked up by the host's full class name, so every host of the same class
        // shares one dispatcher.
        PermissionDispatcher fragment = receipt.getDispatcher(s);
        fragment.onGranted(request.host, receipt.requestCode);
    }

    public static void requestPermission(final PermissionRequest target) {
        ActivityRequester target1 = (ActivityRequester) target;
        PermissionRequestState impl = (PermissionRequestState) target;
        String requestName = target1.host.getClass().getName();
        final PermissionDispatcher fragment = impl.getDispatcher(requestName);
        // onDenied is always sent first. onPermanentlyDenied follows only when no rationale would
        // be shown, and it comes with a settings intent built according to intentMode (0 selects
        // the default intent).
        fragment.onDenied(target1.host, impl.requestCode);
        if (isPermanentlyDenied(target)) {
            final Activity activity = resolveHostActivity((PermissionTarget) target);
            Intent intent = impl.intentMode == 0 ? PermissionIntentFactory.createDefaultIntent(activity)
                    : PermissionIntentFactory.createAlternateIntent(activity);
            fragment.onPermanentlyDenied(target1.host, impl.requestCode, intent);
        }
    }


    /**
     * Reports the denial to grantedListener and cancels any earlier pending request. A
     * settings-page intent is passed on only when intentCallback is set and the permission counts
     * as permanently denied.
     */
    public static void requestPermissionWithRationale(PermissionRequest target) {
        PermissionRequestState impl = (PermissionRequestState) target;

        if (impl.grantedListener != null) {
            impl.grantedListener.onDenied(impl.requestCode);
        }

        cancelPendingRequest(target);

        if (impl.intentCallback != null) {
            if (isPermanentlyDenied(target)) {
                Intent intent = impl.intentMode == 0
                        ? PermissionIntentFactory.createDefaultIntent(resolveHostActivity((PermissionTarget) target))
                        : PermissionIntentFactory.createAlternateIntent(resolveHostActivity((PermissionTarget) target));
                impl.intentCallback.onPageIntent(impl.requestCode, intent);
            }
        }
    }

    /**
     * Returns the negation of shouldShowRequestPermissionRationale for the host's Activity. That
     * platform call also returns false when the permission has never been requested, so this
     * method returns true in that case too.
     */
    public static boolean isPermanentlyDenied(final PermissionRequest target) {
        final Object object = ((ActivityRequester) target).host;
        Activity activity;
        if (object instanceof Fragment) {
            activity = ((Fragment) object).getActivity();
        } else if (object instanceof android.support.v4.app.Fragment) {
            activity = ((android.support.v4.app.Fragment) object).getActivity();
        } else {
            activity = (Activity) object;
        }
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, ((PermissionRequestState) target).permission);
    }

    /**
     * 验证录音权限
     */
    public static boolean checkMicPermission(final Context context, long grantIds) {
        boolean bMicPermissionsState = checkPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, true);

        if (bMicPermissionsState) {
            // Resets micCheckResult before probing. If RECORD_AUDIO is not granted, this line is
            // skipped and micCheckResult keeps its previous value, so the check below can still see
            // micBusyValue from an earlier busy-microphone probe.
            PermissionConstants.micCheckResult = 0;
            // getMinBufferSize can return a negative error code. The AudioRecord constructor then
            // throws IllegalArgumentException, which the catch below turns into a failed check.
            int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            byte[] buffer = new byte[640];
            AudioRecord audioRecord = null;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                audioRecord.startRecording();
            } catch (Exception e) {
                bMicPermissionsState = false;
                CLog.e("CheckAudioPermission Exception", "启动录音异常，可能是因为没有权限");
                CLog.e("CheckAudioPermission Exception", e);
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }

            // Reached only when startRecording did not throw. Not being in the recording state
            // afterwards is treated as the microphone being held elsewhere.
            if (bMicPermissionsState) {
                // 未处于录音状态，说明麦克风可能被占用
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    bMicPermissionsState = false;
                    CLog.i("CheckAudioPermission", "可能麦克风被占用");
                    audioRecord.stop();
                    audioRecord.release();
                    // Marks the busy-microphone case so the caller gets a toast instead of a
                    // permission prompt. This is the only place in this method that sets the
                    // micCheckResult to micBusyValue.
                    PermissionConstants.micCheckResult = PermissionConstants.micBusyValue;
                } else {
                    // 读到数据说明能正常录音
                    int length = audioRecord.read(buffer, 0, buffer.length);
                    if (length > 0) {
                        CLog.i("CheckAudioPermission", "有权限，正常启动录音并有数据");
                        audioRecord.stop();
                        audioRecord.release();
                        bMicPermissionsState = true;
                    } else {
                        CLog.i("CheckAudioPermission", "有权限，正常启动录音,但是没有数据");
                        audioRecord.stop();
                        audioRecord.release();
                        bMicPermissionsState = false;
                    }
                }
            }

            CLog.i("checkMicPermission", "有权限，是否能录音:" + bMicPermissionsState);
        }

        // Toast表面麦克风被占用了，不需要启动权限弹框
        if (!bMicPermissionsState && PermissionConstants.micCheckResult == PermissionConstants.micBusyValue) {
            CLog.i("checkMicPermission", "麦克风被占用");
            showToast(context, AppResHelper.getString2(R.string.ccrlsdk_handle_cant_use_mic, new Object[0]), Toast.LENGTH_LONG);
            return false;
        }

        // On API 23 and above the runtime request goes through PermissionActivity.startRequest
        // with grantIds. Older versions use startForResult with a NetworkChecker instead.
        if (!bMicPermissionsState) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CLog.i("checkMicPermissionAndApply", "startActivityFor23");
                PermissionActivity.startRequest(context, grantIds, new String[]{Manifest.permission.RECORD_AUDIO},
                        new int[]{4});
            } else {
                CLog.i("checkMicPermissionAndApply", "checkMicPermissionAndApply startActivityForOld");
                PermissionActivity.startForResult(context, new int[]{4}, null, new NetworkChecker());
            }
        } else {
            CLog.i("checkMicPermissionAndApply", "setMicPermissionsApplySuccess true");
            // The success flag is saved only after both the permission check and the probe have
            // passed.
            AppConfig.setMicPermissionsApplySuccess(true);
        }

        return bMicPermissionsState;
    }

    /**
     * 所有权限都已授权时返回true
     */
    public static boolean checkPermissions(Context context, String[] permissions, boolean isPermissionOn) {
        if (permissions == null || permissions.length == 0) {
            permissions = new String[0];
        } else {
            ArrayList<String> permissionList = new ArrayList<String>();
            permissionList.addAll(Arrays.asList(permissions));
            boolean permissionsAllCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            // The loop runs backwards so that remove(i) never shifts the entries that have not
            // been visited yet.
            for (int i = permissionList.size() - 1; i >= 0; --i) {
                boolean test = true;
                if (permissionsAllCheck) {
                    boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, permissionList.get(i))
                            == PackageManager.PERMISSION_GRANTED;
                    CLog.i("getPermissionsState", "isPermissionGranted:" + isPermissionGranted);
                    test = isPermissionGranted;
                } else {
                    try {
                        // A Throwable here leaves test true, so a permission whose check fails is
                        // counted as granted.
                        test = checkAppOpsPermission(context, permissionList.get(i), isPermissionOn);
                    } catch (Throwable ignored) {
                    }
                }

                if (test) {
                    permissionList.remove(i);
                }
            }

            permissions = new String[permissionList.size()];

            for (int i = 0; i < permissionList.size(); ++i) {
                permissions[i] = permissionList.get(i);
            }
        }

        return permissions.length <= 0;
    }

    /**
     * Each mmkvID opens its own MMKV instance, and the key is written into that instance.
     */
    public static void saveMmkvBoolean(String mmkvID, String key, boolean value) {
        MMKV.mmkvWithID(mmkvID).encode(key, value);
    }


    /**
     * isAutomaticCorrection is passed as decodeBool's default, so it is the value returned when
     * the key is missing.
     */
    public static boolean getMmkvBoolean(String mmkvID, String key, boolean isAutomaticCorrection) {
        return MMKV.mmkvWithID(mmkvID).decodeBool(key, isAutomaticCorrection);
    }

    /**
     * MMKV implements SharedPreferences, so callers can use it through the standard preferences
     * API.
     */
    public static SharedPreferences getMmkvPrefs(final String spName) {
        return MMKV.mmkvWithID(spName);
    }

    /**
     * Returns whatever the checker's delegate decides for this context.
     */
    public static boolean checkNetworkAvailable(Context context) {
        NetworkChecker networkChecker = new NetworkChecker();
        return networkChecker.delegate.check(context);

    }

    /**
     * Configures the caller's dialog with a custom view and no title, and cancelable controls both
     * back-press and outside-touch cancelling. The same instance is shown and then returned, so
     * the caller can dismiss it later.
     */
    public static EffectDialog showConfirmDialog(EffectDialog dialog, View view, CharSequence positiveButton,
                                                 View.OnClickListener positiveListener, CharSequence negativeButton,
                                                 View.OnClickListener negativeListener, boolean cancelable) {
        dialog.setCancelable2(cancelable)
                .setCanceledOnTouchOutside2(cancelable)
                .setCustomView(view)
                .setDialogTitle(null)
                .setPositiveButton(positiveButton)
                .setPositiveClickListener(positiveListener)
                .setNegativeButton(negativeButton)
                .setNegativeTextColor()
                .setNegativeClickListener(negativeListener);
        dialog.show();

        return dialog;
    }

    /**
     * Maps a numeric login type to a name. Any code not listed, such as 1, gives "undefined".
     */
    public static String getLoginTypeName(int loginType) {
        String loginTypeName;
        switch (loginType) {
            case 0:
                loginTypeName = "email";
                break;
            case 3:
                loginTypeName = "weibo";
                break;
            case 7:
                loginTypeName = "phone";
                break;
            case 9:
                loginTypeName = "weixin";
                break;
            case 10:
                loginTypeName = "qq";
                break;
            case 19:
                loginTypeName = "yixin";
                break;
            default:
                loginTypeName = "undefined";
                break;
        }

        return loginTypeName;
    }

    public static void showMessageDialog(ProgressDialog progressDialog, String message, boolean cancelable) {
            progressDialog.setCancelable(cancelable);
            // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable, so it follows
            // cancelable. An empty message hides the message view.
            progressDialog.setCanceledOnTouchOutside(cancelable);
            if (TextUtils.isEmpty(message)) {
                progressDialog.messageView.setVisibility(View.GONE);
            } else {
                progressDialog.messageView.setVisibility(View.VISIBLE);
                progressDialog.messageView.setText(message);
            }
            progressDialog.show();

    }

    /**
     * Looks up by the class's simple name as the tag, so only fragments added with exactly that
     * tag are found. A null manager gives null, and the cast is unchecked.
     */
    public static <T> T findFragmentByClass(FragmentManager manager, Class<T> clazz) {
        String tag = clazz.getSimpleName();
        T fragment;
        if (manager == null) {
            fragment = null;
        } else {
            fragment = (T) manager.findFragmentByTag(tag);
        }
        return fragment;
    }

    /**
     * Does nothing once the activity is destroyed or finishing. One code uses the
     * network-unavailable text; every other code is looked up as a string key in
     * ErrorMessages.errorMessages, and a missing or empty entry falls back to a generic retry
     * message.
     */
    public static void showLoginFailDialog(final FragmentActivity activity, final int code) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            CLog.i("UIHelper", "showLoginFailDialog");

            try {


                String messageKey;
                if (code == -204595) {
                    messageKey = AppResHelper.getString2(R.string.ccrlsdk_tip_networkdisenable, new Object[0]);
                } else {
                    messageKey = code + "";
                    messageKey = ErrorMessages.errorMessages.get(messageKey);
                }

                if (StringUtils.isEmpty(messageKey)) {
                    messageKey = "登录异常，请重试";
                }

                final EffectDialog dialog = new EffectDialog(activity);
                final DismissClickListener dismissClickListener = new DismissClickListener(dialog);
                // DismissClickListener wraps this dialog, so the single positive button closes it,
                // as do back-press and outside touch.
                dialog.setCancelable2(true)
                        .setCanceledOnTouchOutside2(true)
                        .setDialogTitle(null)
                        .setMessage(messageKey)
                        .setPositiveButton("知道了")
                        .setPositiveTextColor()
                        .setPositiveClickListener(dismissClickListener)
                        .show();

            } catch (Exception e) {
                // Any failure while building or showing the dialog is logged and swallowed, so the
                // caller gets no error.
                CLog.e("showLoginFailDialog", e);
            }
        }
    }
}
