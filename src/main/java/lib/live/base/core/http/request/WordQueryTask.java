/*
 * Holds one request's URL, headers, method and body. buildRequest turns them into an OkHttp
 * Request, and execute hands the task to HttpClient together with a result callback.
 */
package lib.live.base.core.http.request;

import app.net.callback.HttpClient;
import app.net.callback.result.ResultCallback;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 一次 http 请求；超时为毫秒，0 表示用默认值
 */
public class WordQueryTask {

    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    public int retries;

    public final String url;
    public final Map<String, String> headers;
    public final String method;
    public final RequestBody body;

    public WordQueryTask(String url, Map<String, String> headers, String method, RequestBody body) {
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.body = body;
    }

    public Request buildRequest() {
        // OkHttp's method() rejects a body for GET and requires one for POST, so method and body
        // must agree.
        Request.Builder builder = new Request.Builder().url(url).method(method, body);
        // headers must not be null; header() replaces any earlier value under the same name.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    /**
     * sync 为 true 时在当前线程执行并回调，否则排队执行、主线程回调
     */
    public void execute(boolean sync, ResultCallback callback) {
        HttpClient.getInstance().execute(this, sync, callback);
    }

    public void send(boolean sync, ResultCallback callback) {
        execute(sync, callback);
    }
}
