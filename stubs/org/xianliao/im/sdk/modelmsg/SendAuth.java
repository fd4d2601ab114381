// Stand-in for the XianLiao SDK's login: the response (type 10002) with the auth code and the
// state of the request.
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

import org.xianliao.im.sdk.modelbase.BaseResp;

public class SendAuth {
    public static final int TYPE_RESP = 10002;
    public static final String KEY_CODE = "_xianliao_resp_code";
    public static final String KEY_STATE = "_xianliao_resp_state";

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE_RESP;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
