/*
 * Delivers a request's result to its ResultCallback as a Runnable, calling onResult and then
 * onAttempt, and skips both if the call was canceled.
 */
package app.net.callback;

import app.net.callback.result.ResultCallback;

import com.netease.cc.common.log.Log;

import okhttp3.Call;

public class ResponseNotifier implements Runnable {
    public final Call call;
    public final ResultCallback callback;
    public final Object result;
    public final int status;
    public final int attempt;


    public ResponseNotifier(HttpClient client, Call call, ResultCallback callback, Object object, int code, int attempt) {
        this.call = call;
        this.callback = callback;
        this.result = object;
        this.status = code;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        try {
            // Cancellation is checked when the runnable runs, not when it was created.
            if (!call.isCanceled()) {
                callback.onResult(result, status);
                callback.onAttempt(attempt);
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback are logged and swallowed, so if onResult throws,
            // onAttempt is also skipped.
            Log.e("OkHttp Response Exception", e, true);
        }
    }
}
