// Stand-in for the XianLiao SDK's factory: its API reads the XianLiao app's response from the
// intent that starts the callback activity; an intent without a known response is not handled.
package org.xianliao.im.sdk.api;

import android.content.Context;
import android.content.Intent;

import org.xianliao.im.sdk.modelbase.BaseResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;

public class SGAPIFactory {
    public static ISGAPI createSGAPI(Context context, final String appId) {
        return new ISGAPI() {
            public boolean handleIntent(Intent intent, ISGAPIEventHandler handler) {
                if (intent == null || intent.getExtras() == null
                        || intent.getIntExtra(BaseResp.KEY_TYPE, 0) != SendAuth.TYPE_RESP) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
