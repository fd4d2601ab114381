/*
 * Starts real-name HTTP requests by recording the callback and task in inherited TokenHolder state
 * and posting the task to the main thread.
 */
package app.live.helper;

import app.auth.token.JwtCallback;
import app.auth.token.TokenHolder;
import app.thread.MainThreadHandler;

public class RealNameController extends TokenHolder {

    public void startSignAgreement() {
        SignAgreementCallback callback = new SignAgreementCallback(this);
        runRequest(callback, new SimpleRequestTask(this, callback));
    }

    public void fetchInfo(JwtCallback callback) {
        runRequest(callback, new RequestTask(this, callback));
    }

    /**
     * Each call overwrites the shared callback, retry count (reset to 4) and retry task, so a
     * newer request replaces the state of an earlier one.
     */
    public final void runRequest(JwtCallback callback, Runnable task) {
        this.callback = callback;
        this.retryCount = 4;
        this.callback.listener = listener;
        MainThreadHandler.post(task);
        this.retryTask = task;
    }

    public void fetchMobileInfo(JwtCallback callback) {
        runRequest(callback, new PlatformRequestTask(this, callback));
    }
}
