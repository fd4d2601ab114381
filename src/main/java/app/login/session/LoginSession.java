/*
 * Holds per-login state and sends the login, the logout and the kick-out registration over TCP.
 * The request type and credentials come from LoginManager's fields, read through getInstance().
 * Replies reach the shared LoginInfoHandler, and timeouts reach callback.onLoginTimeout, which may
 * post retryTask. callback must be set before responses arrive, as LoginManager's constructor
 * does.
 */
package app.login.session;

import app.common.util.ReportUtil;
import app.record.sdk.config.LogConstants;
import app.userinfo.callback.UserInfoObserver;
import app.support.text.builder.LogBuilder;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONException;

public class LoginSession {
    /**
     * Automatic retries left after a timeout; set back to 1 by startUpAutoLogin and by any parsed
     * login reply.
     */
    public int retryCount = 1;
    public boolean autoLogin = false;
    public UserInfoObserver callback;
    /**
     * Both helpers capture this session during field initialization, so they share its retryCount,
     * autoLogin and callback.
     */
    public TcpResponseHandler responseHandler = new LoginInfoHandler(this);
    public Runnable retryTask = new LoginRetryTask(this);

    public final void relogin() {
        universalLogin();
    }

    public void sendLogout() {
        // 登出
        JsonData jsonData = new JsonData();
        TcpHelper.getInstance().send("TAG_LOGIN", (short) 6144, (short) 8, jsonData, true, false, responseHandler);
    }

    public void listenForKickout() {
        // Kick-out broadcasts go to the shared handler, which turns them into
        // LoginManager.onKickedOut.
        TcpHelper.getInstance().recvBroadcast("TAG_USER_INFO", (short) 6144, (short) 20, true, responseHandler);
    }

    public void startUpAutoLogin() {
        Log.i(LogConstants.TAG, LogBuilder.newBuilder("startUpAutoLogin getLoginState() =").append(LoginManager.getInstance().loggedIn).append(
                "  hasLoginTask=").append(LoginManager.getInstance().hasLoginTask).toString(), true);

        retryCount = 1;
        // Only a login recorded by hasLoginTask is replayed. onLoginSuccess also sets that flag,
        // so until logout clears it, a later start resends the last successful login.
        if (LoginManager.getInstance().hasLoginTask) {
            Log.i(LogConstants.TAG, LogBuilder.newBuilder("startUpAutoLogin 已登录:")
                    .append(LoginManager.getInstance().loggedIn)
                    .append(" or 有登录task：")
                    .append(LoginManager.getInstance().hasLoginTask).toString(), true);

            // A login replayed while logged in (after a reconnect) is an automatic one.
            autoLogin = LoginManager.getInstance().loggedIn;

            universalLogin();
        }
    }

    public void universalLogin() {
        try {
            int mLoginType = LoginManager.getInstance().loginType;
            String userName = LoginManager.getInstance().userName;
            String password = LoginManager.getInstance().password;
            String userTicket = LoginManager.getInstance().userTicket;
            Log.d("TAG_LOGIN", String.format("universalLogin > userName = %s  password = %s "
                    + "loginType = %s userTicket = %s", userName, "***", mLoginType, "***"));

            // Type 100 sends the user name with the password as the token, and 200 sends the
            // ticket. Both go as sid 2, cid 1 with a new per-request handler. Any other type sends
            // nothing, yet the begin report below is still made.
            switch (mLoginType) {
                case 100: {
                    JsonData jsonData = new JsonData();
                    try {
                        jsonData.mJsonData.put("urs", userName);
                        jsonData.mJsonData.put("token", password);
                        TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsonData, true, false, new LoginRequestHandler(this));
                    } catch (JSONException e) {
                        Log.w("TAG_LOGIN", "loginWithToken > ", e, true);
                    }
                }
                break;
                case 200: {
                    JsonData jsonData = new JsonData();
                    try {
                        jsonData.mJsonData.put("mpay_ticket", userTicket);
                        TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsonData, true, false, new TicketLoginHandler(this));
                    } catch (JSONException e) {
                        Log.w("TAG_LOGIN", "loginWithTicket > ", e, true);
                    }
                }
                break;
                default:
                    break;
            }
            // The begin report marks a login as manual unless autoLogin is set, as it is for a
            // retry or for a replay while logged in.
            ReportUtil.sendLoginBegin(!autoLogin, mLoginType);
        } catch (Exception e) {
            Log.w("TAG_LOGIN", "universalLogin > ", e, true);
        }
    }
}
