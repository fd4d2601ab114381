package app.record.sdk.net.http.callback;

import app.net.callback.result.ResultCallback;

/**
 * 返回内容为 String
 */
public abstract class JsonResponseCallback extends ResultCallback {
}
