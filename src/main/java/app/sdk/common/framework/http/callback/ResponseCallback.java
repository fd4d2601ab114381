/*
 * Parses each body as a JSONObject. A body that is not a JSON object makes parseResponse throw
 * JSONException.
 */
package app.sdk.common.framework.http.callback;

import app.net.callback.result.ResultCallback;

import org.json.JSONObject;

/**
 * 返回内容为 JSONObject
 */
public abstract class ResponseCallback extends ResultCallback {

    @Override
    public Object parseResponse(String body) throws Exception {
        return new JSONObject(body);
    }
}
