/*
 * Copies the bound phone number and its bind flag from a reply into UserConfig, then posts a
 * MODE_STOP CodeHolder.
 */
package app.live.helper;

import app.realname.event.CodeHolder;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class FetchPhoneBindHandler extends TcpResponseHandler {

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        CLog.i("TAG_REAL_NAME", "fetchPhoneBindInfo onResponse");
        JSONObject jsonObject = jsonData.optData();

        // With no data object nothing is stored and no event goes out, the same as a timeout.
        if (jsonObject != null) {
            UserConfig.setBindPhone(jsonObject.optString("mobile", ""));
            // A missing mobile_bind defaults to 1, so it reads as bound; only an explicit other
            // value, such as 0, stores false.
            UserConfig.setRealBindPhone(jsonObject.optInt("mobile_bind", 1) == 1);
            EventBus.getDefault().post(new CodeHolder(CodeHolder.MODE_STOP));
        }
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
        CLog.w("TAG_REAL_NAME", "fetchPhoneBindInfo onTimeout");
    }
}
