/*
 * Drives the login lifecycle. It holds the credentials and login type, has its LoginSession send
 * the request, and turns replies, timeouts and kick-outs into EventBus LoginEvents and
 * LoginCallback calls to the host. LoginSession reads loggedIn, hasLoginTask and the credentials
 * through getInstance(), while its responses call back into session.callback, which the
 * constructor sets to the instance owning that session. A ticket login through login2 either sends
 * at once or, without a registered TCP connection, sets hasLoginTask so
 * LoginSession.startUpAutoLogin can send it later.
 */
package app.login.session;

import app.auth.token.UserTokenManager;
import app.common.util.ReportUtil;
import app.manager.AppContext;
import app.manager.ServiceHolder;
import app.common.base.module.util.StringUtils;
import app.live.helper.LiveAppUtils;
import app.live.helper.RealNameController;
import app.userinfo.callback.UserInfoObserver;
import app.userinfo.UserInfoManager;
import app.sdk.init.LoginCallback;

import android.app.Activity;

import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.controller.login.event.LoginEvent;
import com.netease.cc.controller.login.event.LoginPromptEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 管理登录相关的逻辑
 * </pre>
 */
public class LoginManager implements UserInfoObserver {
    /**
     * Created on the first getInstance call; the constructor wires the new instance as the
     * session's callback.
     */
    public static LoginManager instance;

    /**
     * 登录失败计数，登录成功后会清零
     */
    public int loginFailCount = 0;

    /**
     * 保存登录流程的数据
     */
    public LoginSession session = new LoginSession();

    /**
     * 是否登录成功
     */
    public boolean loggedIn = false;

    /**
     * 是否有登录中的task
     */
    public boolean hasLoginTask = false;

    /**
     * 100 selects the urs/token request in LoginSession.universalLogin and 200 the ticket request.
     * The 0 that logout sets makes universalLogin send nothing.
     */
    public int loginType;

    public String userName;
    public String password;
    public String userTicket;
    public Activity activity = null;

    public LoginManager() {
        session.callback = this;
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Central state update for every login outcome. On logout it resets user info and, when the
     * service is active, tells the host. It keeps the failure counter, sets loggedIn true only for
     * LOGIN_SUCCESS and false for every other type, then posts the LoginEvent. Example: logout()
     * passes -204597, which also posts a LoginPromptEvent; a kick-out passes -204596 and a timeout
     * -204595, and neither of those posts the prompt.
     */
    public final void postLoginEvent(LoginEvent.Type type, int errorCode) {

        // 登出或被踢出，通知客户端
        if (type == LoginEvent.Type.LOGOUT) {
            UserInfoManager.getInstance().reset();
            if (isSdkReady()) {
                // 通知登录模块
                try {
                    if (ServiceHolder.getConfig() != null) {
                        ((LoginCallback) ServiceHolder.getConfig()).onLogout(activity);
                    }
                } catch (Exception e) {
                    Log.w("TAG_LOGIN", "onBeLogoutNotify exception!", true);
                }
            } else {
                Log.w("TAG_LOGIN", "onBeLogoutNotify() not need callback!", true);
            }

            if ((errorCode == -204597)) {
                EventBus.getDefault().post(new LoginPromptEvent());
            }
        }

        // 只统计错误码 4100 的登录失败，登录成功后清零
        if (type == LoginEvent.Type.LOGIN_FAILURE && errorCode == 4100){
            // Example: two failures with code 4100 bring the count to 2, after which canRetryLogin
            // returns false until a success resets it.
            loginFailCount++;
        } else if (type == LoginEvent.Type.LOGIN_SUCCESS) {
            loginFailCount = 0;
        }

        loggedIn = (type == LoginEvent.Type.LOGIN_SUCCESS);

        LoginEvent event = new LoginEvent(type, errorCode);
        EventBus.getDefault().post(event);

    }

    public final boolean isAutoLogin() {
        return session.autoLogin;
    }

    /**
     * 登出, 通知服务器登出，通知界面登出，清除登录信息
     */
    public void logout() {
        UserInfoManager.getInstance().reset();
        // The logout request and the LOGOUT event go out only after a successful login. The fields
        // below are cleared either way, so a pending hasLoginTask is dropped and loginType 0
        // leaves universalLogin nothing to send.
        if (LoginManager.getInstance().loggedIn) {
            session.sendLogout();
            postLoginEvent(LoginEvent.Type.LOGOUT, -204597);
        }
        loggedIn = false;
        hasLoginTask = false;
        loginType = 0;
        userName = "";
        password = "";
        userTicket = "";
    }

    /**
     * 是否还可以重试登录
     *
     * @return true:登录失败次数不超过1次， false:失败次数过多
     */
    public boolean canRetryLogin() {
        return this.loginFailCount <= 1;
    }

    /**
     * TCP 超时
     */
    public void onLoginTimeout() {
        // 若还有重试机会，重试
        boolean retryLogin = false;
        // retryCount starts at 1. The first timeout therefore schedules retryTask after 500 ms
        // when not logged in and the service is active. The task drops the count to 0, so a second
        // timeout takes the else branch and posts LOGIN_FAILURE. A scheduled retry posts no
        // failure event, but the host callback below still gets -5 either way.
        if (session.retryCount > 0) {
            retryLogin = !LoginManager.getInstance().loggedIn && ServiceHolder.isActive();
            if (!retryLogin) {
                if (AppContext.getHandler() != null) {
                    AppContext.getHandler().removeCallbacks(session.retryTask);
                }
            } else {
                if (AppContext.getHandler() != null) {
                    AppContext.getHandler().postDelayed(session.retryTask, 500L);
                }
            }
        } else {
            //retry count :0, not need retry
            Log.i("TAG_LOGIN", String.format(Locale.getDefault(), "retryLogin > retry count: %d", session.retryCount), true);
        }

        Log.i("TAG_LOGIN", "onLoginTimeout  retryLogin：" + retryLogin + ", isAutoLogin:" + isAutoLogin(), true);
        if (!retryLogin) {
            Log.w("TAG_LOGIN", "onLoginTimeout > login failure", true);
            postLoginEvent(LoginEvent.Type.LOGIN_FAILURE, -204595);
        }
        notifyLoginResult(isAutoLogin(), -5, "login timeout!");
        ReportUtil.sendLoginFailed("", -1, "timeout", getInstance().loginType, "2-1");
    }

    /**
     * 登录成功，通知界面登录成功的消息
     */
    public void onLoginSuccess(JSONObject data) {
        Log.i("TAG_LOGIN", "onLoginSuccess: ", true);
        // hasLoginTask is set before the activity check, so it stays true even on the early
        // return. In that case nothing is saved and no LOGIN_SUCCESS event is posted.
        hasLoginTask = true;
        if (!ServiceHolder.isActive()) {
            return;
        }

        // 保存登录信息
        UserConfig.saveLoginInfo(userName, password, loginType);
        UserConfig.setLoginState(true);
        RealNameConfig.clear();

        // 通知实名回调
        if (LiveAppUtils.sListenerHolder == null) {
            LiveAppUtils.sListenerHolder = new RealNameController();
        }
        LiveAppUtils.sListenerHolder.startSignAgreement();
        // 绑定
        LiveAppUtils.checkRealNameInfo();
        LiveAppUtils.fetchPhoneBindInfo(false);

        // 重置 jwt token
        UserTokenManager.jwtToken = null;
        UserTokenManager.userToken = null;

        // Keys are read as they stand from the login reply and copied into both UserInfoManager
        // and UserConfig; optString yields an empty string for a missing key.
        String uid = data.optString("uid");
        String nickname = data.optString("eid");
        String user_photo = data.optString("2");
        String label = data.optString("4");

        UserInfoManager.getInstance().userJson = data;
        UserInfoManager.getInstance().uid = uid;
        UserInfoManager.getInstance().nickname = nickname;
        UserInfoManager.getInstance().avatarUrl = user_photo;
        UserInfoManager.getInstance().label = label;
        UserConfig.saveUserAccount(uid, nickname, user_photo, label);

        // 获取用户信息
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        String userId = userInfoManager.uid;
        // The user info and follower requests both use UserInfoManager's own handler, so their
        // replies go there, not to the login session.
        TcpResponseHandler userInfoHandler = userInfoManager.responseHandler;
        if (userId == null) {
            Log.e("TAG_USER_INFO", "fetchUserInfo > uid is null", true);
        } else {
            JsonData userInfoData = JsonData.obtain();
            try {
                userInfoData.mJsonData.put("uid", StringUtils.toInt(userId));
                TcpHelper.getInstance().send("TAG_USER_INFO", (short) 6144, (short) 13, userInfoData, true, true, userInfoHandler);
            } catch (JSONException e) {
                Log.e("TAG_USER_INFO", "fetchUserInfo >", true);
                Log.e("TAG_USER_INFO", e, true);
            }
        }
        // 获取关注数
        int fansUid = StringUtils.toInt(userInfoManager.uid);
        JsonData fansData = JsonData.obtain();
        try {
            fansData.mJsonData.put("uid", fansUid);
            TcpHelper.getInstance().send("fetchUserFans", (short) -24574, (short) 3, fansData, true, true, userInfoManager.responseHandler);
        } catch (JSONException e) {
            CLog.e("fetchUserFans", e);
        }

        // report
        String ipAndPort = StringUtils.format("%s:%s", TCPClient.getInstance().getIp(), TCPClient.getInstance().getPort());
        ReportUtil.sendLoginOk(AppContext.getApplication(), 0, ipAndPort, loginType);

        // postLoginEvent clears loginFailCount and sets loggedIn here; the retry check in
        // onLoginTimeout reads that flag.
        postLoginEvent(LoginEvent.Type.LOGIN_SUCCESS, 0);

        // 通知界面 （可能并没有界面，所以需要全局监听）
        notifyLoginResult(isAutoLogin(), 0, "login successful!");
    }

    /**
     * 登录失败，通知界面
     */
    public void onLoginFailure(JSONObject data) {
        // A payload without result, such as the empty JSONObject sent for a null reply, reads as
        // -1. That code goes into the event, the host callback and the failure report, and reason
        // falls back to a formatted result string.
        int result = data.optInt("result", -1);

        hasLoginTask = false;
        postLoginEvent(LoginEvent.Type.LOGIN_FAILURE,  result);

        String reason = data.optString("reason", StringUtils.format("result:%s", result));
        Log.i("TAG_LOGIN", "onLoginFailure result: " + result + ", reason:" + reason, true);

        // 通知界面
        notifyLoginResult(isAutoLogin(), result, reason);
        ReportUtil.sendLoginFailed("", result, reason, getInstance().loginType, "2-1");
    }

    // 使用ticket登录
    public void login2(String ticket) {

        Log.i("TAG_LOGIN", StringUtils.format("login userTicket:%s", "***"));
        if (!ServiceHolder.isActive()) {
            Log.w("TAG_LOGIN", StringUtils.format("login(%s) but sdk has not init!", "***"), true);
        } else {

            // An empty ticket is reported to the host as -3 and leaves the stored ticket and login
            // type unchanged.
            if (StringUtils.isEmpty(ticket)) {
                notifyLoginResult(isAutoLogin(), -3, "userTicket can't empty!");
            } else {
                this.userTicket = ticket;
                loginType = 200;

                // With a registered connection the request is sent at once. Otherwise hasLoginTask
                // marks it for LoginSession.startUpAutoLogin, which replays it with the stored
                // ticket.
                if (TCPClient.getInstance(AppContext.getApplication()).isConnectedAndRegisterDevice()) {
                    Log.i("TAG_LOGIN", "login() has tcp connect and register device!", true);
                    session.universalLogin();
                } else {
                    hasLoginTask = true;
                    Log.i("TAG_LOGIN", "login() has not tcp connect and set mHasLoginTask=true!", true);
                }
            }
        }
    }

    // 被踢下线
    public void onKickedOut(JSONObject data) {
        Log.i("TAG_LOGIN", "onKickedOut: postevent", true);
        postLoginEvent(LoginEvent.Type.LOGOUT, -204596);
    }

    /**
     * 通知登录结果
     *
     * @param result    0:成功，其他：失败
     */
    public final void notifyLoginResult(boolean autoLogin, int result, String extraInfo) {
        // Results used in this class are 0, -3 for an empty ticket, -5 for a timeout, or the
        // server's result code. Nothing is delivered while the service is inactive or no config is
        // set. Any exception from the host call, including a config that is not a LoginCallback,
        // is logged and swallowed.
        if (!isSdkReady()) {
            Log.w("TAG_LOGIN", String.format(
                    Locale.getDefault(),
                    "onLoginCallBack(%s, %s, %s) but sdk has not init or not in room!",
                    autoLogin, result, extraInfo), true);
            return;
        }

        try {
            if (ServiceHolder.getConfig() == null) {
                return;
            }
            ((LoginCallback) ServiceHolder.getConfig()).onLoginCallBack(activity, autoLogin, result, extraInfo);
        } catch (Exception e) {
            Log.w("TAG_LOGIN", "onLoginCallBack exception!", true);
        }
    }

    /**
     * Same test as ServiceHolder.isActive, but logs a warning each time it fails; postLoginEvent
     * and notifyLoginResult use it to decide whether to reach the host.
     */
    public static boolean isSdkReady() {
        if (!ServiceHolder.isActive()) {
            Log.w("TAG_LOGIN", "sdk has not init!", true);
            return false;
        }
        return true;
    }
}
