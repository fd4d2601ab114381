// Stand-in for the Douyin open SDK's share response (type 4), with its sub error code.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static final int TYPE_RESPONSE = 4;
    public static final String KEY_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            subErrorCode = bundle.getInt(KEY_SUB_ERROR_CODE);
        }
    }
}
