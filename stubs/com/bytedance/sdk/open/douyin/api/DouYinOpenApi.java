// Stand-in for the Douyin open SDK's API: it reads the Douyin app's response from the intent that
// starts the app's callback activity, and sends an authorization request to the Douyin app.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.ss.android.ugc.aweme.action.AUTHORIZE";
    public static final String KEY_SCOPE = "_bytedance_params_scope";
    public static final String KEY_CALLER_PACKAGE = "_bytedance_params_caller_package";

    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    /** Hands a response intent to the handler; an intent without one goes to onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || intent.getExtras() == null) {
            handler.onErrorIntent(intent);
            return false;
        }
        BaseResp resp;
        switch (intent.getIntExtra(BaseResp.KEY_TYPE, 0)) {
            case Authorization.TYPE_RESPONSE:
                resp = new Authorization.Response();
                break;
            case Share.TYPE_RESPONSE:
                resp = new Share.Response();
                break;
            default:
                handler.onErrorIntent(intent);
                return false;
        }
        resp.fromBundle(intent.getExtras());
        handler.onResp(resp);
        return true;
    }

    /** Opens the Douyin app's authorization page; false when the app is absent. */
    public boolean authorize(Authorization.Request request) {
        Intent intent = new Intent(ACTION_AUTHORIZE).setPackage(DOUYIN_PACKAGE)
                .putExtra(KEY_SCOPE, request.scope)
                .putExtra(KEY_CALLER_PACKAGE, activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
