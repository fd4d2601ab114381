/*
 * Static holder of the host's SDK callbacks; each accessor tolerates a missing host.
 */
package app.manager;

import app.userinfo.callback.UserInfoCallback;

/**
 * SDK 回调的持有者
 */
public class ServiceHolder {

    public interface ServiceHost {
        void destroySdk();

        UserInfoCallback createLoginCallback();

        boolean isSdkReady();
    }

    public static ServiceHost sdkCallbackProvider;

    public static boolean isActive() {
        // Active only when a host is installed and reports itself ready.
        return sdkCallbackProvider != null && sdkCallbackProvider.isSdkReady();
    }

    /**
     * 登录回调 (app.sdk.init.LoginCallback)
     */
    public static UserInfoCallback getConfig() {
        // The login callback is asked of the host on each call; null when no host is set.
        return sdkCallbackProvider == null ? null : sdkCallbackProvider.createLoginCallback();
    }

    public static void stop() {
        if (sdkCallbackProvider != null) {
            // With no host installed, stop does nothing.
            sdkCallbackProvider.destroySdk();
        }
    }
}
