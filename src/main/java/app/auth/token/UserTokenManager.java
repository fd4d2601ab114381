/*
 * Gets a user token over TCP, uses it to sign an HTTP request for a JWT, and reports the outcome
 * to the TokenHolder behind its listener. setListener is the entry point: it sets three retries
 * and sends the TCP request. UserTokenTcpHandler passes the reply to handleUserTokenResponse,
 * which calls requestJwt, and its JwtServiceCallback ends in handleJwtRefreshed or reportFailure.
 * Each error step calls consumeRetry, which either restarts at the TCP step or signs again with
 * the server time, until the shared count runs out. The user token and the JWT are static and
 * shared by all managers; the retry count, pending flag and server time belong to one instance.
 */
package app.auth.token;

import app.record.sdk.config.ApiConstants;
import app.live.helper.LiveAppUtils;
import app.net.callback.HttpClient;
import app.util.crypto.Md5Util;
import app.common.base.module.util.StringUtils;
import app.thread.MainThreadHandler;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;
import com.netease.cc.common.tcp.helper.TcpHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 获取jwt-token（依赖user-token）流程：
 * 先通过tcp获取user-token，再用user-token签名请求jwt服务；
 * 失败时在重试次数内重新获取user-token，INVALID_TIMESTAMP 时用服务端返回的时间重新请求jwt服务。
 * <p>
 * [刷新token次数] 初始数量为3，用完后直接回调失败。
 */
public class UserTokenManager {

    public static final String TAG = "a.b.a.d.d.c";
    /**
     * Holds the last JWT from the service and is shared by every instance. Each reply that has a
     * data object overwrites it, even with an empty value.
     */
    public static String jwtToken;
    /**
     * Set between a TCP send and its response or timeout. requestUserToken sends nothing while it
     * is set, and UserTokenTcpHandler drops any response that arrives while it is clear.
     */
    public boolean requesting = false;
    /**
     * Retries left for this flow, shared by both RetryAction kinds; setListener resets it to 3 and
     * consumeRetry spends it.
     */
    public int retryCount;
    /**
     * Static, so the live engine's cover upload can sign with the last user token obtained.
     */
    public static String userToken;
    /**
     * Time value from the last INVALID_TIMESTAMP error body; only requestJwt(false) uses it to
     * sign.
     */
    public String serverTime;
    /**
     * Must be a TokenFailureListener when set, because handleJwtRefreshed and reportFailure cast
     * it to that class.
     */
    public Listener listener;

    /**
     * Registers on the event bus for TCP timeouts. Both reportFailure and handleJwtRefreshed
     * unregister it.
     */
    public UserTokenManager() {
        LiveAppUtils.registerBus(this);
    }

    /**
     * These static bridges let the callback classes reach an owner instance's handlers and fields
     * directly.
     */
    public static boolean isTimestampError(UserTokenManager owner, Exception error) {
        return owner.checkTimestampError(error);
    }

    public static void reportJwtRefreshed(UserTokenManager owner, String jwtToken) {
        owner.handleJwtRefreshed(jwtToken);
    }

    public static boolean applyRetryAction(UserTokenManager owner, RetryAction retryAction) {
        return owner.consumeRetry(retryAction);
    }

    /**
     * Only an HttpException body is checked, using the same substring test as isJwtExpired; every
     * other exception type counts as not expired.
     */
    public static boolean isExpiredError(Exception error) {
        if (error == null) {
            return false;
        }
        if (error instanceof HttpException) {
            String errorString = ((HttpException) error).body();
            return isJwtExpired(errorString);
        }
        return false;
    }

    public static void reportFailure(UserTokenManager owner, String tip) {
        owner.reportFailure(tip);
    }

    public static boolean isRequesting(UserTokenManager owner) {
        return owner.requesting;
    }

    /**
     * Returns the value just assigned, not the previous one.
     */
    public static boolean setRequesting(UserTokenManager owner, boolean requesting) {
        return owner.requesting = requesting;
    }

    public static void handleUserToken(UserTokenManager owner, JsonData jsonData) {
        owner.handleUserTokenResponse(jsonData);
    }

    /**
     * 接收到用户Token后，刷新鉴权
     */
    public final void handleUserTokenResponse(JsonData jsonData) {
        // Each failure branch below spends one retry to request the user token again, and reports
        // failure only when no retry is left.
        if (!jsonData.success()) {
            String tip = String.format("onRecvUserToken > failed to get user token > %s", jsonData.toString());
            Log.e(TAG, tip, false);
            if (!consumeRetry(RetryAction.USER_TOKEN)) {
                reportFailure(tip);
            }
            return;
        }
        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        if (data == null) {
            Log.e(TAG, "onRecvUserToken > data is null", false);
            if (!consumeRetry(RetryAction.USER_TOKEN)) {
                reportFailure("onRecvUserToken > data is null");
            }
            return;
        }
        // The static field is set before requestJwt reads it, so the new token replaces the last
        // one for every instance.
        userToken = data.optString("token");
        if (userToken == null) {
            Log.e(TAG, "onRecvUserToken > token is null", false);
            if (!consumeRetry(RetryAction.USER_TOKEN)) {
                reportFailure("onRecvUserToken > token is null");
            }
            return;
        }
        // The first JWT request signs with the local clock; the server time is used only on a
        // JWT_SERVICE retry.
        requestJwt(true);
    }

    /**
     * Returns true only for an HttpException whose body parses as a JSON object with code
     * INVALID_TIMESTAMP, and in that case also stores its time field in serverTime. A body that is
     * not JSON gives false.
     */
    public final boolean checkTimestampError(Exception error) {
        if (error == null) {
            return false;
        }
        if (!(error instanceof HttpException)) {
            return false;
        }
        String errorString = ((HttpException) error).body();
        if (StringUtils.isNotEmpty(errorString)) {
            try {
                JSONObject jsonObject = new JSONObject(errorString);
                if ("INVALID_TIMESTAMP".equals(jsonObject.optString("code"))) {
                    serverTime = jsonObject.optString("time");
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * A plain substring test with no JSON parsing: any text containing JWT_CLAIM_EXPIRED counts as
     * expired.
     */
    public static boolean isJwtExpired(String errorString) {
        if (!StringUtils.isNotEmpty(errorString)) {
            return false;
        }
        try {
            return errorString.contains("JWT_CLAIM_EXPIRED");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the holder's own retryCount, which starts at 4 in TokenHolder and is separate from this
     * manager's count. While it is above zero, the holder's retryTask is posted to the main
     * thread; starting from 4, the original request is replayed four times before the callback
     * gets onError with status -1.
     */
    public final void handleJwtRefreshed(String jwtToken) {
        LiveAppUtils.unregisterBus(this);
        if (listener != null) {
            TokenFailureListener failureListener = (TokenFailureListener) listener;
            TokenHolder holder = failureListener.holder;
            if (holder.retryCount > 0) {
                // 令牌已刷新，重新执行原请求
                holder.retryCount--;
                Log.i("NetBase", "令牌获取成功，重新请求", false);
                MainThreadHandler.post(holder.retryTask);
            } else {
                JwtCallback callback = holder.callback;
                if (callback != null) {
                    callback.onError(new Exception("令牌获取失败"), -1, null);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TCPTimeoutEvent event) {
        // These values match the sid and cid used by the send in requestUserToken, so timeouts of
        // other TCP requests are ignored.
        if (event.sid == 3 && event.cid == 28) {
            Log.e(TAG, "onEvent(TCPTimeoutEvent event) > request user token timeout", false);
            requesting = false;
            reportFailure("onEvent(TCPTimeoutEvent event) > request user token timeout");
        }
    }

    /**
     * Ends the flow: through TokenFailureListener, the holder's callback receives onError with
     * status -1.
     */
    public final void reportFailure(String tip) {
        LiveAppUtils.unregisterBus(this);
        if (listener != null) {
            ((TokenFailureListener) listener).onFailure(tip);
        }
    }

    /**
     * Entry point: each call resets the retry budget to 3 and sends a new user-token request, so
     * calling it again in the middle of a flow restarts the count.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        retryCount = 3; // 初始次数
        requestUserToken();
    }

    /**
     * Returns false without acting once the budget is spent, which tells the caller to report
     * failure. Starting from 3, it allows three retries and the fourth call returns false.
     */
    public final boolean consumeRetry(RetryAction action) {
        if (retryCount <= 0) {
            return false;
        }
        retryCount--;
        switch (action) {
            case USER_TOKEN:
                requestUserToken();
                break;
            case JWT_SERVICE:
                requestJwt(false);
                break;
        }
        return true;
    }

    /**
     * 用Map,参数分别为:
     * 1.http接口地址
     * 2.请求头参数
     * 3.请求参数
     * 4.回调
     * <p>
     * 请求头参数为: Authentication
     * 请求参数为: appid,uid,eid,timestamp
     * -----------------------------------
     * Authentication的生成规则:
     * 通过MD5加密 (appid_timestamp_user-token).
     * 其中:
     * appid取值:JWT_ANDROID
     * timestamp即:当前时间戳 System.currentTimeMillis() / 1000（重试时可用服务端返回的时间）
     * user-token 即user-token-tcp返回的user-token
     * --------------------------------
     */
    public final void requestJwt(boolean useLocalTime) {
        // A uid or eid of "0" counts as not logged in. A failed login check reports failure
        // without spending a retry.
        boolean loginState = UserConfig.getLoginState();
        String uid = UserConfig.getUserUID();
        boolean isUidValid = StringUtils.isNotEmpty(uid) && !"0".equals(uid);
        String eid = UserConfig.getUserEID();
        boolean isEidValid = StringUtils.isNotEmpty(eid) && !"0".equals(eid);
        boolean isValidLogin = loginState && isUidValid && isEidValid;

        if (!isValidLogin) {
            Log.e(TAG, "requestJwtService > is not valid login", false);
            reportFailure("requestJwtService > is not valid login");
            return;
        }

        // userToken is static, so a token left over from an earlier flow also passes this check.
        if (userToken == null) {
            Log.e(TAG, "requestJwtService > user token is null", false);
            if (!consumeRetry(RetryAction.USER_TOKEN)) {
                reportFailure("requestJwtService > user token is null");
            }
            return;
        }
        String appId = "JWT_ANDROID";
        // The timestamp is in seconds, not milliseconds: 12345678 ms gives "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // An empty serverTime falls back to the local value, even on a JWT_SERVICE retry.
        if (!useLocalTime && StringUtils.isNotEmpty(serverTime)) {
            timestamp = serverTime;
        }
        String accessToken = userToken;
        // For example, timestamp 12345 and user token abc give "JWT_ANDROID_12345_abc". Its MD5
        // goes into the Authentication header, and the same timestamp is sent in the body.
        String tmp = String.format(Locale.getDefault(), "%s_%s_%s", appId, timestamp, accessToken);
        String md5SignKey = Md5Util.md5(tmp);
        if (StringUtils.isEmpty(md5SignKey)) {
            Log.e(TAG, "requestJwtService > md5 signature error", false);
            if (!consumeRetry(RetryAction.USER_TOKEN)) {
                reportFailure("requestJwtService > md5 signature error");
            }
            return;
        }
        Map<String, String> header = new HashMap<>();
        header.put("Authentication", md5SignKey);
        Map<String, String> postParams = new HashMap<>();
        postParams.put("appid", appId);
        postParams.put("uid", UserConfig.getUserUID());
        postParams.put("eid", UserConfig.getUserEID());
        postParams.put("timestamp", timestamp);
        // 调用jwt服务
        String url = LiveAppUtils.buildApiUrl(ApiConstants.jwtUrl);
        // Each request gets a new callback bound to this manager, so its results feed this
        // instance's retry count.
        HttpClient.request(url, header, postParams, new JwtServiceCallback(this));
    }

    public final void requestUserToken() {
        boolean loginState = UserConfig.getLoginState();
        if (loginState) {
            // While a send is pending this call sends nothing, even though the retry that led here
            // has already been spent.
            if (!requesting) { // 防止重复请求
                requesting = true;
                // The reply goes to a UserTokenTcpHandler bound to this manager, and onEvent
                // matches sid 3 and cid 28 for timeouts.
                TcpHelper.getInstance().send("TAG_USER_INFO", (short) 3, (short) 28, JsonData.obtain(), true, true, new UserTokenTcpHandler(this));
            }
        } else {
            Log.e(TAG, "requestUserToken > not login", false);
            reportFailure("requestUserToken > not login");
        }
    }

    /**
     * USER_TOKEN restarts from the TCP step; JWT_SERVICE signs again with the stored server time.
     */
    enum RetryAction {
        USER_TOKEN, JWT_SERVICE
    }

    /**
     * Declares no methods; the manager casts any listener to TokenFailureListener before using it.
     */
    public interface Listener {
    }
}
