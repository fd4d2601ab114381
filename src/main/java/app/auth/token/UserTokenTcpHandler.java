/*
 * Receives the TCP reply to requestUserToken for one manager. On a response it clears the
 * manager's pending flag and passes the data to handleUserToken; on a timeout it clears the flag
 * and reports failure.
 */
package app.auth.token;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

/**
 * 获取user-token-tcp接口回调
 */
public class UserTokenTcpHandler extends TcpResponseHandler {

    public final UserTokenManager owner;

    public UserTokenTcpHandler(UserTokenManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String seq, short sid, short cid, JsonData jsonData) {
        // A reply that arrives when the flag is already clear, for example after a timeout, is
        // dropped.
        if (UserTokenManager.isRequesting(owner)) {
            UserTokenManager.setRequesting(owner, false);
            UserTokenManager.handleUserToken(owner, jsonData);
        }
    }

    @Override
    public void onTimeout(String seq, short sid, short cid) {
        Log.e(UserTokenManager.TAG, "onEvent(TCPTimeoutEvent event) > request user token timeout", false);
        UserTokenManager.setRequesting(owner, false);
        UserTokenManager.reportFailure(owner, "onEvent(TCPTimeoutEvent event) > request user token timeout");
    }
}
