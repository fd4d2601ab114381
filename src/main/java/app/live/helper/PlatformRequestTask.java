/*
 * Runnable that sends one HTTP request to the platform API with platform=mobile, routing the reply
 * to the given JwtCallback and the controller's listener.
 */
package app.live.helper;

import app.record.sdk.config.ApiConstants;
import app.auth.token.JwtCallback;
import app.net.callback.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class PlatformRequestTask implements Runnable {

    public final RealNameController controller;
    public final JwtCallback callback;

    public PlatformRequestTask(RealNameController controller, JwtCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = LiveAppUtils.buildApiUrl(ApiConstants.API_PLATFORM);
        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("platform", "mobile");
        // The headers map goes out empty, and the listener is read from the controller when run
        // executes, not when the task is built.
        HttpClient.request(url, headers, params, callback, controller.listener);
    }
}
