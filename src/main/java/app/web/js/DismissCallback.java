/*
 * Single-method dismissal callback, given an empty body in WebCallbackAdapter.
 */
package app.web.js;

public interface DismissCallback {

    void onDismiss();
}
