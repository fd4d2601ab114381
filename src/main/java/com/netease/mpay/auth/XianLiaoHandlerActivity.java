/*
 * Receives callbacks from the ISGAPI SDK and turns each authorization outcome into one
 * ShareAuthResult broadcast on com.netease.mpay.auth.XianLiaoAuthBroadCast. onCreate reads the app
 * id from metadata, builds the API and hands it the launching intent, and onNewIntent passes later
 * intents the same way. onResp sends code 0 with the auth code on success, code 2 for errCode -2,
 * and code 1 with the failure string for everything else.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.MetaDataReader;
import com.netease.mpay.MpayLogger;
import com.netease.mpay.R;
import com.netease.mpay.SdkHolder;

import org.xianliao.im.sdk.api.ISGAPI;
import org.xianliao.im.sdk.api.ISGAPIEventHandler;
import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelbase.BaseReq;
import org.xianliao.im.sdk.modelbase.BaseResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;

/*
    闲聊客户端回调Activity
 */
public class XianLiaoHandlerActivity extends Activity implements ISGAPIEventHandler{
    private ISGAPI sgApi;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MpayLogger.info("XianLiaoAuth onCreate");
        super.onCreate(savedInstanceState);
        // The activity is registered with SdkHolder.sdk only when that holder is set.
        if(SdkHolder.sdk != null){
            SdkHolder.sdk.onActivityCreated(this);
        }
        resources = getResources();

        String appId = null;
        try {
            appId = (String)MetaDataReader.read(this, 20);
        } catch (Exception e) {
            MpayLogger.error(e);
        }
        // A missing app id, or one whose read failed and was logged, reports code 1 and leaves
        // sgApi unset.
        if (TextUtils.isEmpty(appId)) {
            new ShareAuthResult(1, resources.getString(R.string.netease_mpay__login_failed)).
                    send(XianLiaoHandlerActivity.this, "com.netease.mpay.auth.XianLiaoAuthBroadCast");
            return;
        }
        sgApi = SGAPIFactory.createSGAPI(this, appId);
        sgApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent; while sgApi is null because
        // the app id was missing, the intent is ignored.
        setIntent(intent);
        if (sgApi != null) {
            sgApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        MpayLogger.info("XianLiaoAuth onResp");
        // Only responses of type 10002 are inspected; null or any other type falls through to code
        // 1.
        if (baseResp != null && 10002 == baseResp.getType()) {
            try {
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // A state that fails verification throws, so control reaches the catch and then
                // the final code 1 broadcast; a failed cast ends the same way.
                if (!(new ShareAuthResult.StateVerifier(this).verify(authResp.state))) {
                    throw new Exception();
                }
                if (authResp.errCode == 0) {
                    new ShareAuthResult(0, authResp.code).send(this, "com.netease.mpay.auth.XianLiaoAuthBroadCast");
                    return;
                } else if(authResp.errCode == -2) {
                    new ShareAuthResult(2, resources.getString(R.string.netease_mpay__login_failed)).
                            send(XianLiaoHandlerActivity.this, "com.netease.mpay.auth.XianLiaoAuthBroadCast");
                    return;
                }
            } catch (Exception exception) {
                MpayLogger.error(exception);
            }
        }
        new ShareAuthResult(1, resources.getString(R.string.netease_mpay__login_failed)).
                send(XianLiaoHandlerActivity.this, "com.netease.mpay.auth.XianLiaoAuthBroadCast");

    }
}
