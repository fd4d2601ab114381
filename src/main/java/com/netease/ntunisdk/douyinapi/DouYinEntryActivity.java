/*
 * Receives the Douyin open SDK's result intent in a short-lived activity and passes the outcome to
 * the UniSDK base. onCreate hands the launching intent to the SDK, which calls back onResp on this
 * activity. A share response is reported as a douyinShareCallback extend message and then through
 * shareFinished. An authorization response is reported through an authorize extendFuncCall and, on
 * success, also a douyinAuthCallback message. After handling a response, it launches the app of a
 * fixed package if that app is installed, then finishes.
 */
package com.netease.ntunisdk.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    public static final String TAG = "DouYinEntryActivity";
    private DouYinOpenApi ttOpenApi;
    private SdkBase base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取分享实例
        UniSdkUtils.d(TAG, "DouYinEntryActivity init!");

        // The cast assumes the SdkMgr instance is an SdkBase.
        base = (SdkBase)SdkMgr.getInst();
        ttOpenApi = DouYinOpenApiFactory.create(this);
        if (ttOpenApi != null) {
            // Dispatches the result intent; the SDK then calls onResp or onErrorIntent on this
            // activity.
            ttOpenApi.handleIntent(this.getIntent(), this);
        }
    }

    /**
     * Requests are not handled; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
    @Override
    public void onResp(BaseResp baseResp) {

        // Re-read on every response so calls go to the current SdkMgr instance.
        base = (SdkBase)SdkMgr.getInst();
        // 分享
        if (baseResp.getType() == 4) {
            // Type 4 is handled as a share response. The douyinShareCallback message is sent
            // before shareFinished.
            Share.Response response = (Share.Response) baseResp;
            UniSdkUtils.d(TAG,"errorMsg" + response.errorMsg);
            UniSdkUtils.d(TAG,"errorCode" + response.errorCode);
            UniSdkUtils.d(TAG,"subErrorCode" + response.subErrorCode);
            onDouyinShareCallback(response);
            // Only errorCode 0 reports success. -2, -1 and every other code report failure and
            // differ only in the log line.
            switch (baseResp.errorCode) {
                case -2:
                    UniSdkUtils.d(TAG,"share cancel!");
                    base = (SdkBase)SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                case -1:
                    UniSdkUtils.d(TAG,"share failed!");
                    base = (SdkBase)SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
                case 0:
                    UniSdkUtils.d(TAG,"share success!");
                    base = (SdkBase)SdkMgr.getInst();
                    base.shareFinished(true);
                    break;
                default:
                    UniSdkUtils.d(TAG,"share failed!");
                    base = (SdkBase)SdkMgr.getInst();
                    base.shareFinished(false);
                    break;
            }
        }
        //登陆
        if (baseResp.getType() == 2) {
            UniSdkUtils.d(TAG,"authorize callback");

            // Type 2 is handled as an authorization response.
            Authorization.Response authResp = (Authorization.Response) baseResp;

            // Both branches send an authorize extendFuncCall with respCode 0. Only success adds
            // the authCode and also sends the douyinAuthCallback message.
            if (baseResp.isSuccess()) {
                JSONObject extendParams = new JSONObject();
                try {
                    extendParams.put("methodId", "authorize");
                    extendParams.put("authCode", authResp.authCode);
                    extendParams.put("errorMsg", authResp.errorMsg);
                    extendParams.put("errorCode", authResp.errorCode);
                    extendParams.put("channel", "douyinshare");
                    extendParams.put("respCode", 0);
                    extendParams.put("respMsg", "调用成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                base.extendFuncCall(extendParams.toString());
                onDouyinAuthCallback(authResp);
            }else{
                JSONObject extendParams = new JSONObject();
                try {
                    extendParams.put("methodId", "authorize");
                    extendParams.put("errorMsg", authResp.errorMsg);
                    extendParams.put("errorCode", authResp.errorCode);
                    extendParams.put("channel", "douyinshare");
                    extendParams.put("respCode", 0);
                    extendParams.put("respMsg", "调用成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                base.extendFuncCall(extendParams.toString());
            }

        }

        UniSdkUtils.d(TAG,"getPackageName():" + getPackageName());
        // Runs after every response, including types other than 2 and 4. It launches the app with
        // this package name only if one is installed, and the activity finishes either way.
        Intent d1= getPackageManager().getLaunchIntentForPackage("com.netease.blqx.jrtt");
        if(null!=d1) {    //判断该应用是否存在。
            UniSdkUtils.d(TAG,"intent():" + d1);
            startActivity(d1);
        }
        finish();
    }

    /**
     * Builds the douyinAuthCallback message. authCode is included only when the response
     * succeeded, and any exception from ntExtendFunc is swallowed so onResp still reaches finish.
     */
    private void onDouyinAuthCallback(Authorization.Response authResp) {
        JSONObject extendParams = new JSONObject();

        try {
            extendParams.put("methodId", "douyinAuthCallback");
            if (authResp.isSuccess()) {
                extendParams.put("authCode", authResp.authCode);
            }

            extendParams.put("errorMsg", authResp.errorMsg);
            extendParams.put("errorCode", authResp.errorCode);
            extendParams.put("channel", "douyinshare");
            extendParams.put("respCode", 0);
            extendParams.put("respMsg", "调用成功");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            base.ntExtendFunc(extendParams.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Same message layout as the auth callback, with methodId douyinShareCallback and no auth
     * code; exceptions from ntExtendFunc are swallowed here as well.
     */
    private void onDouyinShareCallback(Share.Response response) {
        JSONObject extendParams = new JSONObject();

        try {
            extendParams.put("methodId", "douyinShareCallback");

            extendParams.put("errorMsg", response.errorMsg);
            extendParams.put("errorCode", response.errorCode);
            extendParams.put("channel", "douyinshare");
            extendParams.put("respCode", 0);
            extendParams.put("respMsg", "调用成功");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            base.ntExtendFunc(extendParams.toString());
        } catch (Exception e) {
        }
    }

    /**
     * An intent the SDK cannot handle just closes the activity, and the game is not notified.
     */
    @Override
    public void onErrorIntent(Intent intent) {
        finish();
    }
}
