/*
 * Stores the sign-agreement state from a JWT HTTP reply into AppConfig as three flags: can-live,
 * signed and upgrade.
 */
package app.live.helper;

import app.auth.token.JwtCallback;

import com.netease.cc.common.config.AppConfig;

import org.json.JSONObject;

public class SignAgreementCallback extends JwtCallback {

    public SignAgreementCallback(RealNameController controller) {
        // Do nothing.
    }

    @Override
    public void onJsonResponse(JSONObject json, int status) {
        JSONObject data = json.optJSONObject("data");

        // A reply without a data object changes nothing; a field missing from data is stored as
        // false, as optBoolean defaults.
        if (data != null) {
            boolean canLive = data.optBoolean("can_live");
            boolean signed = data.optBoolean("signed");
            boolean upgrade = data.optBoolean("upgrade");

            AppConfig.setCanLiveForSignAgreement(canLive);
            AppConfig.setSignedForSignAgreement(signed);
            AppConfig.setUpgradeForSignAgreement(upgrade);
        }
    }

    @Override
    public void onError(Exception reason, int status, JSONObject responseJson) {
        // An error stores can-live and signed as true and upgrade as false.
        AppConfig.setCanLiveForSignAgreement(true);
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(false);
    }
}
