/*
 * Reports the result of a wallet real-name sync as a CodeHolder event with no payload: MODE_DONE
 * when the reply succeeds, MODE_CLOSE otherwise.
 */
package app.live.helper;

import app.realname.event.CodeHolder;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;

public final class SyncWalletRealNameHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        if (jsonData.success()) {
            EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_DONE, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse");
        } else {
            EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_CLOSE, null));
            CLog.i("TAG_REAL_NAME", "syncWalletRealNameInfo onResponse not successfully");
        }
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        // A timeout is reported like a failed reply, with MODE_CLOSE, so subscribers cannot tell
        // the two apart from the event alone.
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_CLOSE, null));
        CLog.w("TAG_REAL_NAME", "syncWalletRealNameInfo onTimeout");
    }
}
