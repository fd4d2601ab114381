// Stand-in for the XianLiao SDK's request.
package org.xianliao.im.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
