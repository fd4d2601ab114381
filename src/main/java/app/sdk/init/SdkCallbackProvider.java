/*
 * Gives ServiceHolder access to the SDK manager: it can destroy the SDK, create a LoginCallback
 * bound to this provider, and report readiness. The SDK counts as ready only when both the
 * manager's static instance and its context are set.
 */
package app.sdk.init;

import app.userinfo.callback.UserInfoCallback;
import app.manager.ServiceHolder;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

public class SdkCallbackProvider implements ServiceHolder.ServiceHost {
    public final CCRecordLiveSDKMgr mgr;

    public SdkCallbackProvider(CCRecordLiveSDKMgr mgr) {
        this.mgr = mgr;
    }

    public void destroySdk() {
        CCRecordLiveSDKMgr.destroy();
    }

    public UserInfoCallback createLoginCallback() {
        return new LoginCallback(this);
    }

    public boolean isSdkReady() {
        return (CCRecordLiveSDKMgr.mInstance == null || CCRecordLiveSDKMgr.mContext == null) ? false : true;
    }
}
