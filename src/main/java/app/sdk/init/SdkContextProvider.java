/*
 * Supplies AppContext with the application and with the main and background handlers. Each call
 * reads them from CCRecordLiveSDKMgr's static fields, not from the stored mgr.
 */
package app.sdk.init;

import app.manager.AppContext;

import android.app.Application;
import android.os.Handler;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;

public class SdkContextProvider implements AppContext.AppContextHost {
    public final CCRecordLiveSDKMgr mgr;

    public SdkContextProvider(CCRecordLiveSDKMgr mgr) {
        this.mgr = mgr;
    }

    public Application getContext() {
        // Throws ClassCastException unless the stored context is an Application.
        return (Application) CCRecordLiveSDKMgr.mContext;
    }

    public Handler getBackgroundHandler() {
        return CCRecordLiveSDKMgr.mBackgroundHandler;
    }

    public Handler getHandler() {
        return CCRecordLiveSDKMgr.mHandler;
    }
}
