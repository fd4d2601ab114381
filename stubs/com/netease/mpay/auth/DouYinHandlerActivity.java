// Stand-in for the MPay SDK's Douyin callback activity: it hands the intent the Douyin app starts
// it with to the Douyin open SDK, which calls back onResp or onErrorIntent.
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.netease.mpay.MpayLogger;

public class DouYinHandlerActivity extends Activity implements IApiEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MpayLogger.info("DouYin onResp type=" + resp.getType() + " errorCode=" + resp.errorCode);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        MpayLogger.info("DouYin onErrorIntent " + intent);
    }
}
