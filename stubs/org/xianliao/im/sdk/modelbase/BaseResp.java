// Stand-in for the XianLiao SDK's response, read from the extras of the XianLiao app's intent.
package org.xianliao.im.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "_xianliao_command_type";
    public static final String KEY_ERR_CODE = "_xianliao_resp_errcode";

    public int errCode;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE, -1);
    }
}
