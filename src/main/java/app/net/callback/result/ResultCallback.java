/*
 * Base HTTP callback whose hooks forward in a fixed chain. Overriding onResult, onSuccess or
 * onFailure without calling super stops the later hooks from running. parseResponse returns the
 * body string unchanged unless overridden.
 */
package app.net.callback.result;

/**
 * http 回调基类：onResult -> onSuccess -> onResponse，onFailure -> onError
 */
public abstract class ResultCallback {

    /**
     * 把返回内容转成回调所需的对象，默认为字符串
     */
    public Object parseResponse(String body) throws Exception {
        return body;
    }

    public void onResult(Object result, int status) {
        onSuccess(result, status);
    }

    public void onSuccess(Object result, int status) {
        onResponse(result, status);
    }

    public void onResponse(Object result, int status) {
    }

    public void onFailure(Exception e, int status) {
        onError(e, status);
    }

    public void onError(Exception e, int status) {
    }

    public void onAttempt(int attempt) {
    }
}
