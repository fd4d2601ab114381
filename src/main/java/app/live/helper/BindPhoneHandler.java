/*
 * Turns the reply to a bind-phone request into a CodeHolder event with MODE_RESUME on the default
 * EventBus, carrying the parsed BindPhoneInfo.
 */
package app.live.helper;

import app.realname.event.CodeHolder;

import com.netease.cc.auth.model.BindPhoneInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class BindPhoneHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        BindPhoneInfo response = JsonModel.parseObject(jsonData.optData(), BindPhoneInfo.class);

        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_RESUME, response));
        CLog.i("TAG_REAL_NAME", "bindPhone onResponse");
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        // A timeout posts the same mode with a null payload, so subscribers must treat a null
        // BindPhoneInfo as no reply.
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_RESUME, null));
        CLog.w("TAG_REAL_NAME", "bindPhone onTimeout");
    }
}
