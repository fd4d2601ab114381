/*
 * Receives intents sent back to the app by the CC live SDK and hands them to CCRecordLiveSDKMgr
 * when it recognizes them as its own, whether the activity is newly created or reused through
 * onNewIntent.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 接收CC直播回调的Intent，交给CC SDK处理后立即关闭。
 */
public class CcBroadcastCallbackActivity extends Activity {

    private static final String TAG = "CcBroadcastCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        UniSdkUtils.i(TAG, "onCreate: " + savedInstanceState + "/" + intent);
        handleAndFinish(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UniSdkUtils.i(TAG, "onNewIntent: " + intent);
        handleAndFinish(intent);
    }

    private void handleAndFinish(Intent intent) {
        if (CCRecordLiveSDKMgr.fromZhimaIntent(intent)) {
            UniSdkUtils.i(TAG, "to onProcessZhimaIntent");
            CCRecordLiveSDKMgr.onProcessZhimaIntent(this);
        }
        // finish is called whether or not the intent was recognized, so the activity closes after
        // every delivered intent.
        finish();
    }
}
