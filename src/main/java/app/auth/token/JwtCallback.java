/*
 * Base class for HTTP callbacks that passes a JSON success body to onJsonResponse and a failure to
 * onError, unless the body or the error text shows an expired JWT. In that case it starts a new
 * token flow instead: it creates a UserTokenManager and calls setListener with this callback's
 * listener field, which sends the user-token request at once.
 */
package app.auth.token;

import app.sdk.common.framework.http.callback.ResponseCallback;

import org.json.JSONObject;

public abstract class JwtCallback extends ResponseCallback {

    public UserTokenManager.Listener listener;

    @Override
    public void onSuccess(Object object, int status) {
        JSONObject response = (JSONObject) object;
        // The whole body is searched as text, so JWT_CLAIM_EXPIRED anywhere in it triggers a
        // refresh, and onJsonResponse is then not called.
        if (UserTokenManager.isJwtExpired(response.toString())) {
            UserTokenManager tokenManager = new UserTokenManager();
            tokenManager.setListener(listener);
        } else {
            onJsonResponse(response, status);
        }
    }

    @Override
    public void onFailure(Exception error, int status) {
        if (UserTokenManager.isExpiredError(error)) {
            UserTokenManager tokenManager = new UserTokenManager();
            tokenManager.setListener(listener);
        } else {
            boolean ignore = false;
            if (error != null) {
                String message = error.getMessage();
                // The error is suppressed only when status is -1 and the message mentions both
                // IllegalStateException and closed.
                ignore = status == -1 && message != null && message.contains("IllegalStateException") && message.contains("closed");
            }
            if (!ignore) {
                // This path always passes null as the data argument.
                onError(error, status, null);
            }
        }
    }

    public abstract void onJsonResponse(JSONObject response, int status);

    public abstract void onError(Exception e, int transId, JSONObject data);
}
