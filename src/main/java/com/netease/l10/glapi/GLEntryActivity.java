/*
 * Receives share results and forwards them to the SDK. On creation or a new intent, it builds the
 * share API from the "APPID" property and hands it the intent, with this activity as the handler
 * for onReq and onResp. onResp reports an errorCode of 0 as success and any other code as failure
 * through the SDK singleton's shareFinished. onCreate finishes right after handling, so the
 * activity does no other work.
 */
package com.netease.l10.glapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.godlikeshare.BaseReq;
import com.netease.godlikeshare.BaseResp;
import com.netease.godlikeshare.GLAPIFactory;
import com.netease.godlikeshare.IGLAPIEventHandler;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class GLEntryActivity extends Activity implements IGLAPIEventHandler {

    public GLEntryActivity() {
    }

    @Override
    public void onReq(BaseReq req) {
        UniSdkUtils.d("UniSdk glsdk", "share onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        UniSdkUtils.d("UniSdk glsdk", "share onResp, errorCode=" + resp.errorCode + ", errorMessage=" + resp.errorMessage);

        // Only 0 counts as success; every other code, including unknown ones, is reported as a
        // failed share.
        if (resp.errorCode == 0) {
            ((SdkBase) SdkMgr.getInst()).shareFinished(true);
        } else {
            ((SdkBase) SdkMgr.getInst()).shareFinished(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCallbak(getIntent());

        // Finishing here happens after handleCallbak returns, so the intent has already been
        // handed to the share API.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleCallbak(intent);
    }

    private void handleCallbak(Intent intent) {
        GLAPIFactory.createGLAPI(SdkMgr.getInst().getPropStr("APPID"), this).handleIntent(intent, this);
    }

}
