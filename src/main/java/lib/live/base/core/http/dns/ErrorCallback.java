/*
 * Reports a failed request with its status, URL, body, host and exception.
 */
package lib.live.base.core.http.dns;

public interface ErrorCallback {
    void onError(int statusCode, String url, String content, String host, Exception e);
}
