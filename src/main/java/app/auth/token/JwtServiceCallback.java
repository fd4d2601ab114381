/*
 * Handles the HTTP reply to the JWT request built by UserTokenManager.requestJwt, for the one
 * manager given to the constructor. A usable jwt is stored in the static jwtToken and passed to
 * reportJwtRefreshed. A missing data object, an empty jwt, a malformed body or an HTTP failure
 * first tries to spend one of the owner's retries, and failure is reported only when no retry is
 * left.
 */
package app.auth.token;

import app.record.sdk.net.http.callback.JsonResponseCallback;
import app.common.base.module.util.StringUtils;

import com.netease.cc.common.log.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取jwt-token接口回调
 */
public class JwtServiceCallback extends JsonResponseCallback {

    public final UserTokenManager owner;

    public JwtServiceCallback(UserTokenManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object object, int status) {
        String response = (String) object;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                Log.e(UserTokenManager.TAG, "requestJwtService > data is null", false);
                if (!UserTokenManager.applyRetryAction(owner, UserTokenManager.RetryAction.USER_TOKEN)) {
                    UserTokenManager.reportFailure(owner, "requestJwtService > data is null");
                }
                return;
            }
            // The static field is written before the check, so an empty jwt still replaces the
            // previous value.
            UserTokenManager.jwtToken = data.optString("jwt");
            if (StringUtils.isEmpty(UserTokenManager.jwtToken)) {
                Log.e(UserTokenManager.TAG, "requestJwtService > jwt is null", false);
                if (!UserTokenManager.applyRetryAction(owner, UserTokenManager.RetryAction.USER_TOKEN)) {
                    UserTokenManager.reportFailure(owner, "requestJwtService > jwt is null");
                }
                return;
            }
            UserTokenManager.reportJwtRefreshed(owner, UserTokenManager.jwtToken);
        } catch (JSONException e) {
            // A malformed body is retried or reported like a missing data object.
            Log.e(UserTokenManager.TAG, e, false);
            if (!UserTokenManager.applyRetryAction(owner, UserTokenManager.RetryAction.USER_TOKEN)) {
                UserTokenManager.reportFailure(owner, "requestJwtService > invalid json");
            }
        }
    }

    @Override
    public void onFailure(Exception error, int status) {
        // isTimestampError also stores the server's time on the owner. The JWT_SERVICE retry below
        // then signs with that time instead of the local clock.
        if (UserTokenManager.isTimestampError(owner, error)) {
            Log.e(UserTokenManager.TAG, "requestJwtService > INVALID_TIMESTAMP", false);
            if (!UserTokenManager.applyRetryAction(owner, UserTokenManager.RetryAction.JWT_SERVICE)) {
                UserTokenManager.reportFailure(owner, "requestJwtService > INVALID_TIMESTAMP");
            }
            return;
        }
        // The status goes into both the log and the failure tip; for example, 500 gives
        // "requestJwtService > failed to request jwt token > 500".
        String tip = String.format(Locale.getDefault(), "requestJwtService > failed to request jwt token > %d", status);
        Log.e(UserTokenManager.TAG, tip, false);
        // 刷新jwt-token失败则走刷新user-token-tcp流程
        if (!UserTokenManager.applyRetryAction(owner, UserTokenManager.RetryAction.USER_TOKEN)) {
            UserTokenManager.reportFailure(owner, tip);
        }
        // The exception is logged only after the retry has been sent or the failure has been
        // reported.
        Log.e(UserTokenManager.TAG, error, false);
    }
}
