/*
 * Parses a certification-result reply into an auth result model and posts it in a MODE_CANCEL
 * CodeHolder, without checking the reply's success flag.
 */
package app.live.helper;

import app.realname.event.CodeHolder;

import com.netease.cc.auth.model.ZhimaAuthResult;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class ZhimaCertifyResultHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        ZhimaAuthResult response = JsonModel.parseObject(jsonData.optData(), ZhimaAuthResult.class);
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_CANCEL, response));
        CLog.i("TAG_REAL_NAME", "zhimaCertifyResult onResponse");
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        // A timeout posts MODE_CANCEL with a null payload, so subscribers must treat null as no
        // result.
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_CANCEL, null));
        CLog.w("TAG_REAL_NAME", "zhimaCertifyResult onTimeout");
    }
}
