/*
 * Bridges login events from the user-info layer to the SDK. A logout is broadcast as a
 * LoginOutEvent on the default EventBus. A login result with error code 4100 is passed to the
 * host's SDK callback as a token expiry, but only if LoginManager still allows a retry and a
 * callback is registered.
 */
package app.sdk.init;

import app.login.session.LoginManager;
import app.userinfo.callback.UserInfoCallback;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.event.login.LoginOutEvent;

import org.greenrobot.eventbus.EventBus;

public class LoginCallback implements UserInfoCallback {
    /**
     * Its mgr holds the host's SDK callback, which onLoginCallBack reads.
     */
    public final SdkCallbackProvider owner;

    public LoginCallback(SdkCallbackProvider sdkCallbackProvider) {
        this.owner = sdkCallbackProvider;
    }

    public void onLoginStart(@Nullable Activity activity) {
    }

    /**
     * 登出或被踢出：关闭订阅了登出事件的界面
     */
    public void onLogout(@Nullable Activity activity) {
        EventBus.getDefault().post(new LoginOutEvent());
    }

    public void onLoginCallBack(@Nullable Activity activity, boolean isLoggedIn, int errorCode, String errorMsg) {
        Log.i("TAG_LOGIN", "onLoginCallBack code =" + errorCode + "  needRetryGetUnisdkTicket = " + LoginManager.getInstance().canRetryLogin(), true);
        // All three conditions must hold; if the callback is null, the expiry goes unreported.
        if (errorCode == 4100 && LoginManager.getInstance().canRetryLogin() && this.owner.mgr.mCCLiveSDKCallback != null) {
            this.owner.mgr.mCCLiveSDKCallback.onTokenExpire();
        }
    }
}
