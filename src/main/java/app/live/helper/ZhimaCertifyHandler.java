/*
 * Handles the reply to a certification request: on success it posts the parsed verify info with
 * MODE_ERROR, otherwise it posts MODE_RETRY with a reason string.
 */
package app.live.helper;

import app.realname.event.CodeHolder;
import app.sdk.resource.AppResHelper;

import com.netease.cc.auth.model.ZhimaVerifyInfo;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.EventBus;

public final class ZhimaCertifyHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        if (jsonData.success()) {
            CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse successfully");
            ZhimaVerifyInfo response = JsonModel.parseObject(jsonData.optData(), ZhimaVerifyInfo.class);
            EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_ERROR, response));
        } else {
            CLog.i("TAG_REAL_NAME", "zhimaCertify onResponse not successfully");
            // The reason is read from the raw mJsonData rather than optData and is null when that
            // object is absent; a missing key yields the empty string from optString.
            String reason = jsonData.mJsonData == null ? null : jsonData.mJsonData.optString("reason");

            EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_RETRY, reason));
        }
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        // A timeout also posts MODE_RETRY, with a localized timeout message as the reason, so
        // MODE_RETRY payloads are always a String or null.
        EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_RETRY,
                AppResHelper.getString(R.string.ccrlsdk_text_zhima_auth_timeout, new Object[0])));
        CLog.w("TAG_REAL_NAME", "zhimaCertify onTimeout");
    }
}
