/*
 * Obtains a share id for the current player by chaining three steps: the Douyin authorization page
 * returns an auth code, the game server exchanges that code for an open id, and a second server
 * call exchanges the open id plus account properties for the share id. The open id is cached in
 * DouYinCache, so later calls can go straight to the share-id request. One shared instance holds
 * the server base URL, which is re-read from the DOUYIN_SHARE_ID_URL property before each request.
 * It also holds a one-shot retry flag that lets a response code of 1001 restart the flow once.
 * Results reach the caller through Callback.onFinish as a method name, result string, code and
 * message.
 */
package com.netease.ntunisdk.douyinapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import org.json.JSONObject;

public class AuthApi {

    private final static String TAG = "SdkDouYinShare";

    private final static String KEY_AUTH_CALLBACK = "AUTH_CALLBACK";;
    private final static String KEY_SHARE_CALLBACK = "SHARE_CALLBACK";

    // 上报数据到游戏服
    String baseUrl = "https://video-share.example";
    /**
     * Sent as the version field in both server request bodies.
     */
    private String version = "0.1.9.9(2)";
    /**
     * Set once a 1001 response has triggered a restart of getShareId, so a later 1001 goes to the
     * caller instead of starting another restart. resetState and the non-retry branches clear it.
     */
    private boolean hasRetryRequestAuthCode = false;

    private static AuthApi sInstance;
    private AuthApi() {};

    /**
     * Lazily creates the single instance, checking again inside the class lock so that two first
     * callers do not each build one.
     */
    public static AuthApi getInstance() {
        if (sInstance == null) {
            synchronized (AuthApi.class) {
                if (sInstance == null) {
                    sInstance = new AuthApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Prepares the open-id cache with the activity and applies any configured base URL.
     */
    public void init(Activity activity) {
        DouYinCache.getInstance().init(activity);
        updateDomain();
    }

    /**
     * Replaces baseUrl only when the property is non-empty, so an unset property keeps the
     * previous value, which starts as the built-in default. Because it runs before every server
     * request, a property changed at runtime takes effect on the next call.
     */
    private void updateDomain() {
        String douyinShareIdUrl = SdkMgr.getInst().getPropStr("DOUYIN_SHARE_ID_URL");
        if (!TextUtils.isEmpty(douyinShareIdUrl)) {
            baseUrl = douyinShareIdUrl;
        }
    }

    /**
     * Clears the retry flag so the next 1001 response can again trigger one restart.
     */
    public void resetState() {
        hasRetryRequestAuthCode = false;
    }

    /**
     * The path depends on the cached open id. With none, it runs authorization, then
     * requestOpenId, then requestShareId. With one, it goes straight to requestShareId. Failures
     * are reported under the method name getShareId.
     */
    public void getShareId(Activity activity, String extInfo, Callback<String> callback) {
        String methodId = "getShareId";
        // Initializes the cache with this activity before the open id is read from it.
        DouYinCache.getInstance().init(activity);

        String openId = DouYinCache.getInstance().getOpenId();
        UniSdkUtils.d(TAG, "openid:" + openId);
        if (TextUtils.isEmpty(openId)) {
            UniSdkUtils.d(TAG, "requestAuthCode");
            // If extInfo is null or not JSON, the parse error is swallowed and the scope stays
            // user_info. For example, extInfo {"scope":"mobile"} requests the mobile scope.
            String scope = "user_info";
            try {
                final JSONObject jExtInfo = new JSONObject(extInfo);
                scope = jExtInfo.optString("scope", "user_info");
            } catch (Throwable t) {

            }
            requestAuthCode(activity, scope, new Callback<String>() {

                @Override
                public void onFinish(String method, String result, int code, String message) {
                    UniSdkUtils.d(TAG, "requestAuthCode:" + code + ", message:" + message + ", result:" + result);
                    // An empty auth code from the authorization callback counts as failure and is
                    // passed on with its code and message.
                    if (!TextUtils.isEmpty(result)) {
                        requestOpenId(result, new Callback<String>() {

                            @Override
                            public void onFinish(String method, String result, int code, String message) {
                                UniSdkUtils.d(TAG, "requestOpenId:" + code + ", message:" + message + ", result:" + result);
                                // A 1001 from the open-id exchange restarts the whole flow, but
                                // only if no restart has been made yet. Any other outcome clears
                                // the flag.
                                if (!hasRetryRequestAuthCode && code == 1001) {
                                    UniSdkUtils.d(TAG, "retry auth");
                                    getShareId(activity, extInfo, callback);
                                    hasRetryRequestAuthCode = true;
                                } else {
                                    hasRetryRequestAuthCode = false;
                                    if (TextUtils.isEmpty(result)) {
                                        if (callback != null) {
                                            callback.onFinish(methodId, "", code, message);
                                        }
                                    } else {
                                        // On success the caller's callback is handed on directly,
                                        // so it receives requestShareId as the method name rather
                                        // than getShareId.
                                        requestShareId(result, extInfo, callback);
                                    }
                                }
                            }
                        });
                    } else {
                        // 授权失败
                        if (callback != null) {
                            callback.onFinish(methodId, "", code, message);
                        }
                    }
                }
            });
        } else {
            // The response is wrapped so that a first 1001 discards the cached open id and reruns
            // getShareId. With the cache empty, that rerun goes through authorization again.
            requestShareId(openId, extInfo, new Callback<String>() {
                @Override
                public void onFinish(String method, String result, int code, String message) {
                    if (!hasRetryRequestAuthCode && code == 1001) {
                        hasRetryRequestAuthCode = true;
                        UniSdkUtils.d(TAG, "retry request auth");
                        DouYinCache.getInstance().clearOpenId();
                        getShareId(activity, extInfo, callback);
                    } else {
                        if (callback != null) {
                            callback.onFinish(methodId, result, code, message);
                        }
                    }
                }
            });
        }
    }

    /**
     * The auth result does not come back through this method; it arrives through the callback
     * registered with ListenerManager. That callback is attached before authorize is called so it
     * is in place when the response is delivered. An empty scope falls back to user_info.
     */
    private void requestAuthCode(Activity activity, String scope, Callback<String> callback) {
        scope = TextUtils.isEmpty(scope) ? "user_info" : scope;
        if (TextUtils.isEmpty(scope)) {
            scope = "user_info";
        }
        DouYinOpenApi openApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request request = new Authorization.Request();
        // 应用授权作用域，如：获取用户信息 user_info，获取手机号 mobile；
        request.scope = scope;
        // 注册状态监听器
        ListenerManager.getInstance().attachAuthCallback(new Callback<String>() {

            @Override
            public void onFinish(String method, String result, int code, String message) {
                UniSdkUtils.d(TAG, "onAuthFinish:" + result + ", code:" + code + ", message:" + message);
                if (callback != null) {
                    callback.onFinish(method, result, code, message);
                }
            }
        });
        // 通过 Authorize 请求调起抖音授权页
        openApi.authorize(request);
    }

    private void runOnUiThread(Runnable runnable, Context context) {
        ((Activity)context).runOnUiThread(runnable);
    }

    /**
     * Posts the auth code to the login/code endpoint and reports the returned open_id, saving it
     * to the cache when it is non-empty. An empty auth code ends at once with code 10 and no
     * request.
     */
    private void requestOpenId(String authCode, final Callback<String> callback) {
        updateDomain();
        final String requestUrl = baseUrl + "/video-share/douyin/login/code";
        UniSdkUtils.d(TAG,"requestUrl: " + requestUrl);

        String jf_game_id = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String login_channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
        String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");

        UniSdkUtils.d(TAG,"jf_game_id = " + jf_game_id + ", login_channel: " + login_channel + ", appChannel:" + appChannel);
        if (TextUtils.isEmpty(authCode)) {
            UniSdkUtils.d(TAG,"required parameters is empty");
            callback.onFinish("requestShareId", "", 10, "required parameters is empty");
            return;
        }

        // putOpt skips null values, so a property that is not set is left out of the body rather
        // than sent as null.
        JSONObject body = new JSONObject();
        try {
            body.putOpt("jf_game_id", jf_game_id);
            body.putOpt("login_channel", login_channel);
            body.putOpt("app_channel", appChannel);
            body.putOpt("platform", "ad");
            body.put("version", version);
            body.putOpt("code", authCode);
        }catch (Exception e){
        }
        // Configured with no retries (leftRetry 0) and connection and socket timeouts of 4000 ms.
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = requestUrl;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(body.toString());
        item.connectionTimeout = 4000;
        item.soTimeout = 4000;

        item.transParam = "servLoginApi";
        item.callback = getHttpReqCb(new HTTPCallback() {

            @Override
            public boolean processResult(String result, String transParam) {

                UniSdkUtils.i(TAG, "requestOpenId transParam: " + transParam);
                UniSdkUtils.i(TAG, "requestOpenId result: " + result);

                try{
                    JSONObject json = new JSONObject(result);
                    // A missing code field reads as 0. The open id and message are passed on
                    // whatever the code is, and getShareId decides success from whether the result
                    // is empty.
                    int code = json.optInt("code", 0);

                    String msg = json.optString("msg", "");
                    json.optString("access_token", "");
                    String openid = json.optString("open_id", "");
                    if (!TextUtils.isEmpty(openid)) {
                        DouYinCache.getInstance().saveOpenId(openid);
                    }

                    if (callback != null) {
                        callback.onFinish("requestOpenId",openid, code, msg);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFinish("requestOpenId","", 10, "json exception");
                    }
                }
                return false;
            }
        });

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * Posts the open id, account id, role id and channel properties to the shared_id endpoint and
     * passes share_id, code and msg to the callback. If the open id, USERINFO_AID or USERINFO_UID
     * is empty, it ends with code 10 and sends no request.
     */
    private void requestShareId(String openId, String extInfo, final Callback<String> callback) {
        updateDomain();
        final String requestUrl = baseUrl + "/video-share/douyin/login/shared_id";

        String jf_game_id = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String aid = SdkMgr.getInst().getPropStr("USERINFO_AID");
        String roleId = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String login_channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
        String appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");

        UniSdkUtils.d(TAG,"jf_game_id = " + jf_game_id + "; aid = " + aid + ", role_id: " + roleId + ", login_channel: " + login_channel + ", appChannel:" + appChannel);
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(aid) || TextUtils.isEmpty(roleId)) {
            UniSdkUtils.d(TAG,"required parameters is empty");
            if (callback != null) {
                callback.onFinish("requestShareId", "", 10, "required parameters is empty");
            }
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.putOpt("aid", aid);
            body.putOpt("role_id", roleId);
            body.putOpt("jf_game_id", jf_game_id);
            body.putOpt("platform", "ad");
            body.putOpt("openid", openId);
            body.put("version", version);
            body.putOpt("login_channel", login_channel);
            body.putOpt("app_channel", appChannel);
            // extInfo is forwarded as a raw string field, and only when it is non-empty.
            if (extInfo != null && !extInfo.isEmpty()) {
                body.put("ext_info", extInfo);
            }
        }catch (Exception e){
        }
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = requestUrl;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(body.toString());
        item.connectionTimeout = 4000;
        item.soTimeout = 4000;

        item.transParam = "servLoginApi";
        item.callback = getHttpReqCb(new HTTPCallback() {

            @Override
            public boolean processResult(String result, String transParam) {

                UniSdkUtils.i(TAG, "requestShareId transParam: " + transParam);
                UniSdkUtils.i(TAG, "requestShareId result: " + result);

                try{
                    JSONObject json = new JSONObject(result);
                    // A missing code reads as 0, and a missing share_id reaches the caller as an
                    // empty string.
                    int code = json.optInt("code", 0);
                    String shareId = json.optString("share_id", "");
                    String msg = json.optString("msg", "");
                    if (callback != null) {
                        UniSdkUtils.i(TAG, "requestShareId onFinish: " + shareId);
                        callback.onFinish("requestShareId", shareId, code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFinish("requestShareId", "", 10, "json exception");
                    }
                }
                return false;
            }
        });

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * Wraps the callback in a delegating HTTPCallbackExt when SdkMgr's base version string
     * compares, ignoring case, at or above 1.6.2; otherwise the plain callback is returned. For
     * example, a base version of 1.7.0 compares greater and gets the wrapper.
     */
    private static HTTPCallback getHttpReqCb(final HTTPCallback callback){
        HTTPCallback ret = callback;
        String baseVersion = SdkMgr.getBaseVersion();;
        if (baseVersion.compareToIgnoreCase("1.6.2") >= 0){
            ret = new HTTPCallbackExt() {
                @Override
                public boolean processResult(String result, String transParam) {
                    return callback.processResult(result,transParam);
                };
            };
        }
        return ret;
    }
}
