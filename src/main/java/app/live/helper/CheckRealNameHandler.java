/*
 * Saves the real-name auth data from a check reply through LiveAppUtils and then posts a
 * MODE_START CodeHolder.
 */
package app.live.helper;

import app.realname.event.CodeHolder;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;

public final class CheckRealNameHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        LiveAppUtils.saveRealNameAuthInfo(jsonData.optData());
        // Posted only after the save call returns. On timeout only a warning is logged and no
        // event is posted, so subscribers hear nothing.
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_START));
        CLog.i("TAG_REAL_NAME", "checkRealNameInfo onResponse");
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        CLog.w("TAG_REAL_NAME", "checkRealNameInfo onTimeout");
    }
}
