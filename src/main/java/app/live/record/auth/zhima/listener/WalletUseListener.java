/*
 * Click handler that asks the server over the TCP channel to copy the wallet's real-name data to
 * the current account; each click sends with a new SyncWalletRealNameHandler for the reply.
 */
package app.live.record.auth.zhima.listener;

import app.live.helper.SyncWalletRealNameHandler;
import app.live.record.auth.zhima.AuthCallback;

import android.view.View;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;

/**
 * 使用钱包实名信息：同步到账号 (-24316, 2214)，结果见 SyncWalletRealNameHandler
 */
public class WalletUseListener implements View.OnClickListener {
    public final AuthFillInfoFragment fragment;

    public WalletUseListener(AuthFillInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AuthCallback callback = AuthFillInfoFragment.getAuthCallback(fragment);
        // The page callback can be null, in which case the request still goes out without a
        // loading indicator.
        if (callback != null) {
            callback.showLoading();
        }
        JsonData data = JsonData.obtain();
        try {
            // The payload is the user's numeric uid plus the SDK's configured intent scheme as
            // from_app.
            data.mJsonData.put("uid", UserConfig.getUserIntUID());
            data.mJsonData.put("from_app", CCRecordLiveSDKMgr.getLiveSDKInitConfigIntentScheme());
            TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2214, data, true, true, new SyncWalletRealNameHandler());
        } catch (Exception e) {
            // Any exception while building or sending is only logged under the AuthTcp tag;
            // nothing is reported to the page from here.
            Log.e("AuthTcp", "syncWalletRealNameInfo" + e.getMessage(), false);
        }
    }
}
