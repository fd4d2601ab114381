// Stand-in for the Douyin open SDK's response, as the Douyin app returns it in an intent's extras
// (KEY_TYPE, KEY_ERROR_CODE, KEY_ERROR_MSG).
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";

    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE, -1);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }
}
