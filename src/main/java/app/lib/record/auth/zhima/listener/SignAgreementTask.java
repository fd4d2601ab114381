/*
 * Sends the sign-agreement request and handles its reply. run gives a new RealNameController a
 * SignResultCallback, plus a Runnable that issues the HTTP request with the controller's callback
 * and listener. SignResultCallback always hides the fragment's loading first. On a signed reply it
 * updates the AppConfig flags and moves the auth flow on with setResult(2, -1); otherwise it shows
 * the server message or the error text as a toast.
 */
package app.lib.record.auth.zhima.listener;

import app.auth.token.JwtCallback;
import app.live.helper.LiveAppUtils;
import app.live.helper.RealNameController;
import app.live.record.auth.zhima.AuthCallback;
import app.record.sdk.config.ApiConstants;
import app.manager.AppContext;
import app.net.callback.HttpClient;

import android.widget.Toast;

import com.netease.cc.common.config.AppConfig;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 签署协议，成功后进入填写信息步骤
 */
public class SignAgreementTask implements Runnable {
    public final AuthSignAgreementFragment fragment;

    public SignAgreementTask(AuthSignAgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Declared final so the inner Runnable can read the controller's callback and listener
        // fields at the moment it runs.
        final RealNameController controller = new RealNameController();
        controller.runRequest(new SignResultCallback(fragment), new Runnable() {
            @Override
            public void run() {
                HttpClient.request(LiveAppUtils.buildApiUrl(ApiConstants.SIGN_AGREEMENT_PATH), new HashMap<>(),
                        new HashMap<>(), controller.callback, controller.listener);
            }
        });
    }

    public static class SignResultCallback extends JwtCallback {
        public final AuthSignAgreementFragment fragment;

        public SignResultCallback(AuthSignAgreementFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onJsonResponse(JSONObject json, int status) {
            // The callback is looked up on every reply. A null callback only skips the loading and
            // result steps.
            AuthCallback callback = AuthSignAgreementFragment.getAuthCallback(fragment);
            if (callback != null) {
                callback.hideLoading();
            }
            JSONObject data = json.optJSONObject("data");
            // A missing data object and a signed value that is not true both count as unsigned and
            // show msg, which may be empty.
            if (data != null && data.optBoolean("signed")) {
                // Both flags are stored before the flow moves on to the next step.
                AppConfig.setSignedForSignAgreement(true);
                AppConfig.setUpgradeForSignAgreement(false);
                if (callback != null) {
                    callback.setResult(2, -1);
                }
            } else {
                // The toast uses the application context, so it does not depend on the fragment
                // still being attached.
                LiveAppUtils.showToast(AppContext.getApplication(), json.optString("msg"), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Exception e, int transId, JSONObject data) {
            AuthCallback callback = AuthSignAgreementFragment.getAuthCallback(fragment);
            if (callback != null) {
                callback.hideLoading();
            }
            // A null exception shows an empty toast.
            LiveAppUtils.showToast(AppContext.getApplication(), e == null ? "" : e.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
