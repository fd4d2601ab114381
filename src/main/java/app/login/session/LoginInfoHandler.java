/*
 * Routes TCP replies for the login session to its LoginManager. The login reply becomes a success
 * or failure call, and the kick-out broadcast becomes a kick-out call. LoginSession creates one
 * instance and shares it: the per-request login handlers forward their responses here, and the
 * logout send and the kick-out listener use it directly. Every branch casts session.callback to
 * LoginManager, so that callback must be one.
 */
package app.login.session;

import app.manager.AppContext;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.json.JSONObject;

/**
 * One shared handler serves the login reply (sid 2, cid 1) and the kick-out broadcast (sid 6144,
 * cid 20).
 */
public class LoginInfoHandler extends TcpResponseHandler {
    public final LoginSession session;

    public LoginInfoHandler(LoginSession s) {
        session = s;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        // Any other sid and cid pair is ignored, including the logout reply 6144/8.
        switch (sid) {
            case 2://登录信息
                switch (cid) {
                    case 1:    //  2.1 请求登录
                        onReceiverLoginInfo(jsonData);
                        break;
                }
                break;
            case 6144:
                if (cid == 20) {
                    Log.i("TAG_LOGIN", "CID_BE_LOGOUTED");
                    onKickedOut(jsonData);
                }
                break;
        }
    }

    /**
     * A reply with result 0 counts as success. A missing result reads as -1 and is treated as
     * failure. A null payload is also a failure, reported to LoginManager as an empty JSONObject.
     */
    private void onReceiverLoginInfo(JsonData jsonData) {
        if (session.callback == null) {
            Log.w("TAG_LOGIN", "onReceiverLoginInfo > mLoginCallback is null", true);
            return;
        }

        // These early returns skip the reset at the end, so any retry already posted by a timeout
        // stays scheduled.
        if (jsonData == null) {
            Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData is null", true);
            ((LoginManager) session.callback).onLoginFailure(new JSONObject());
            return;
        }

        JSONObject data = jsonData.mJsonData;
        if (data == null) {
            Log.w("TAG_LOGIN", "onReceiverLoginInfo > jsonData.mJsonData is null", true);
            ((LoginManager) session.callback).onLoginFailure(new JSONObject());
            return;
        }

        int result = data.optInt("result", -1);
        if (result == 0) {
            // 登录成功
            ((LoginManager) session.callback).onLoginSuccess(jsonData.mJsonData);
        } else {
            // 登录失败
            ((LoginManager) session.callback).onLoginFailure(jsonData.mJsonData);
        }
        // Any parsed reply ends the retry cycle. autoLogin drops back, the single retry is
        // restored, and a retry that onLoginTimeout posted 500 ms earlier is cancelled so it
        // cannot send a second login.
        session.autoLogin = false;
        session.retryCount = 1;
        if (AppContext.getHandler() != null) {
            AppContext.getHandler().removeCallbacks(session.retryTask);
        }
    }

    /**
     * Unlike the login path, a null payload here is only logged, so no kick-out reaches
     * LoginManager.
     */
    private void onKickedOut(JsonData jsonData) {
        if (session.callback == null) {
            Log.w("TAG_LOGIN", "onKickedOut > mLoginCallback is null", true);
            return;
        }

        if (jsonData == null) {
            Log.w("TAG_LOGIN", "onKickedOut > jsonData is null", true);
            return;
        }

        JSONObject data = jsonData.mJsonData;
        if (data == null) {
            Log.w("TAG_LOGIN", "onKickedOut > jsonData.mJsonData is null", true);
            return;
        }

        ((LoginManager) session.callback).onKickedOut(jsonData.mJsonData);
    }
}
