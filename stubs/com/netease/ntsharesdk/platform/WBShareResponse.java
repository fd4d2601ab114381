// Stand-in for the share SDK's Weibo response activity: the Weibo app answers a share with an
// intent carrying its error code (0 when shared); the result goes to the framework's
// shareFinished, and the activity closes.
package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

public class WBShareResponse extends Activity {
    public static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    public static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    public static final String KEY_ERR_STR = "_weibo_resp_errstr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShareResponse(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onShareResponse(intent);
    }

    private void onShareResponse(Intent intent) {
        if (intent != null && intent.hasExtra(KEY_ERR_CODE)) {
            int code = intent.getIntExtra(KEY_ERR_CODE, -1);
            UniSdkUtils.d("WBShareResponse", "errCode=" + code + " " + intent.getStringExtra(KEY_ERR_STR));
            SdkBase base = (SdkBase) SdkMgr.getInst();
            if (base != null) {
                base.shareFinished(code == 0);
            }
        }
        finish();
    }
}
