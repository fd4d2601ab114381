/*
 * TCP response handler bound to one ZhimaAuthActivity: it saves the phone from a bind-info reply
 * to UserConfig and tells the activity whether a phone is bound.
 */
package sdk.lib.record.auth.zhima;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrlsdk.auth.zhimaauth.ZhimaAuthActivity;

import org.json.JSONObject;

/**
 * 手机绑定信息 (3, 40)：按是否已绑定手机切换认证步骤
 */
public class RealNameBroadcastHandler extends TcpResponseHandler {
    public final ZhimaAuthActivity activity;

    public RealNameBroadcastHandler(ZhimaAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String eventTag, short sid, short cid, JsonData jsonData) {
        JSONObject data = jsonData.optData();
        // Replies without data, or arriving while the activity finishes, change neither the stored
        // phone nor the step.
        if (data == null || activity.isFinishing()) {
            return;
        }
        // A missing mobile reads as empty, which is saved and reported as not bound.
        String mobile = data.optString("mobile", "");
        UserConfig.setBindPhone(mobile);
        ZhimaAuthActivity.onPhoneBindStatus(activity, mobile.length() > 0);
    }

    @Override
    public void onTimeout(String eventTag, short sid, short cid) {
    }
}
