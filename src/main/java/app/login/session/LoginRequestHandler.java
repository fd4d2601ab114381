/*
 * Per-request handler for the urs/token login. Replies are forwarded to the session's shared
 * LoginInfoHandler, and a timeout goes to LoginManager.onLoginTimeout, which may schedule the one
 * retry.
 */
package app.login.session;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class LoginRequestHandler extends TcpResponseHandler {
    public final LoginSession session;

    public LoginRequestHandler(LoginSession s) {
        session = s;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        session.responseHandler.onResponse(tag, sid, cid, jsonData);
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        if (session.callback != null) {
            ((LoginManager) session.callback).onLoginTimeout();
        }
    }
}
