// Stand-in for the Godlike share SDK's factory: its API reads the Godlike app's share response
// (KEY_ERROR_CODE) from the intent that starts the callback activity; other intents are requests.
package com.netease.godlikeshare;

import android.content.Context;
import android.content.Intent;

public class GLAPIFactory {
    public static IGLAPI createGLAPI(final String appId, Context context) {
        return new IGLAPI() {
            public boolean handleIntent(Intent intent, IGLAPIEventHandler handler) {
                if (intent == null) {
                    return false;
                }
                if (!intent.hasExtra(BaseResp.KEY_ERROR_CODE)) {
                    handler.onReq(new BaseReq());
                    return true;
                }
                BaseResp resp = new BaseResp();
                resp.errorCode = intent.getIntExtra(BaseResp.KEY_ERROR_CODE, -1);
                resp.errorMessage = intent.getStringExtra(BaseResp.KEY_ERROR_MESSAGE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
