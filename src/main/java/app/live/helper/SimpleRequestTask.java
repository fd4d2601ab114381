/*
 * Runnable that sends one HTTP request to the API_SIMPLE endpoint with empty headers and
 * parameters; the reply goes to the callback given at construction, here the SignAgreementCallback
 * from startSignAgreement, and to the controller's listener.
 */
package app.live.helper;

import app.record.sdk.config.ApiConstants;
import app.auth.token.JwtCallback;
import app.net.callback.HttpClient;

import java.util.HashMap;

public class SimpleRequestTask implements Runnable {

    public final RealNameController controller;
    public final JwtCallback callback;

    public SimpleRequestTask(RealNameController controller, JwtCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpClient.request(LiveAppUtils.buildApiUrl(ApiConstants.API_SIMPLE), new HashMap<>(),
                new HashMap<>(), callback, controller.listener);
    }
}
