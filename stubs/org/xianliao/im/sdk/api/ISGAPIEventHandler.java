// Stand-in for the XianLiao SDK's event handler.
package org.xianliao.im.sdk.api;

import org.xianliao.im.sdk.modelbase.BaseReq;
import org.xianliao.im.sdk.modelbase.BaseResp;

public interface ISGAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
