// Stand-in for the Douyin open SDK's authorization: the request (type 1) and its response (type 2)
// carrying the auth code (KEY_AUTH_CODE).
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final String KEY_AUTH_CODE = "_bytedance_params_authcode";

    public static class Request extends BaseReq {
        public String scope;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString(KEY_AUTH_CODE);
        }
    }
}
