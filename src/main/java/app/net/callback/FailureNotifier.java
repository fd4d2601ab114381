/*
 * Packages the arguments of a failed request so they can be posted as a Runnable and later passed
 * unchanged to the listener's onFailure.
 */
package app.net.callback;

import app.net.callback.result.ResultCallback;

import okhttp3.Call;

/**
 * 把请求失败转交给 HttpClient 处理
 */
public class FailureNotifier implements Runnable {
    public final HttpClient listener;
    public final Call call;
    public final int code;
    public final int retries;
    public final ResultCallback callback;
    public final Exception error;

    public FailureNotifier(HttpClient listener, Call call, int code, int retries, ResultCallback callback, Exception error) {
        this.listener = listener;
        this.call = call;
        this.code = code;
        this.retries = retries;
        this.callback = callback;
        this.error = error;
    }

    /**
     * Calls onFailure on whichever thread runs it, with no cancellation check, unlike
     * ResponseNotifier.
     */
    @Override
    public void run() {
        listener.onFailure(this.call, this.code, this.retries, this.callback, this.error);
    }
}
