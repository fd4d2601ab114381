/*
 * Per-request handler for the ticket login, routed the same way as LoginRequestHandler apart from
 * its debug logs. Replies go to the session's shared LoginInfoHandler, and a timeout goes to
 * LoginManager.onLoginTimeout, which may schedule the one retry.
 */
package app.login.session;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

public class TicketLoginHandler extends TcpResponseHandler {
    public final LoginSession session;

    public TicketLoginHandler(LoginSession s) {
        session = s;
    }

    @Override
    public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
        Log.d("TAG_LOGIN", "loginWithTicket response:" + jsonData);
        session.responseHandler.onResponse(tag, sid, cid, jsonData);
    }

    @Override
    public void onTimeout(String tag, short sid, short cid) {
        Log.d("TAG_LOGIN", "loginWithTicket timeout");
        if (session.callback != null) {
            ((LoginManager) session.callback).onLoginTimeout();
        }
    }
}
