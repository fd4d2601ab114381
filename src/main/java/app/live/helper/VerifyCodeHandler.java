/*
 * Parses a verification-code reply into VerifyCodeInfo and posts it in a MODE_PAUSE CodeHolder.
 */
package app.live.helper;

import app.realname.event.CodeHolder;

import com.netease.cc.auth.model.VerifyCodeInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;

import org.greenrobot.eventbus.EventBus;

public final class VerifyCodeHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        // The reply's success flag is not checked; whatever data it carries is parsed.
        VerifyCodeInfo verifyCodeInfo = JsonModel.parseObject(jsonData.optData(), VerifyCodeInfo.class);

        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_PAUSE, verifyCodeInfo));
        CLog.i("TAG_REAL_NAME", "verifyCodeInfo onResponse");
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        // A timeout posts MODE_PAUSE with a null payload, so subscribers must handle a null
        // VerifyCodeInfo.
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_PAUSE, null));
        CLog.w("TAG_REAL_NAME", "verifyCodeInfo onTimeout");
    }
}
