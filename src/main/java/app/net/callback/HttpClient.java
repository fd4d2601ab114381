/*
 * Shared HTTP entry point built on one OkHttpClient with a debug-host interceptor. execute derives
 * a client with the task's timeouts, then either runs the call on the caller's thread or enqueues
 * it. handleResponse turns every response into a notifier that reports success or failure; the
 * notifier runs directly for synchronous calls and is posted to the main thread otherwise.
 * onFailure retries network errors by cloning the call and sends final failures to the callback
 * and to the optional errorListener.
 */
package app.net.callback;

import app.auth.token.JwtCallback;
import app.auth.token.UserTokenManager;
import app.common.base.module.util.StringUtils;
import app.live.sdk.common.http.query.WordQueryBuilder;
import app.net.callback.result.ResultCallback;
import app.record.sdk.net.http.request.RequestBuilder;
import app.manager.AppContext;
import app.thread.MainThreadHandler;

import com.netease.cc.common.config.AppConfig;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.utils.HttpException;

import lib.live.base.core.http.dns.ErrorCallback;
import lib.live.base.core.http.request.WordQueryTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp 请求入口；异步请求的结果在主线程回调，同步请求在当前线程回调
 */
public class HttpClient {

    private static final HttpClient sInstance = new HttpClient();

    /* 占位域名与内网/测试网段地址，设置了 AppConfig.getDebugHttpHost 时发往该地址 */
    private static final Pattern DEBUG_HOSTS = Pattern.compile(".*\\.example|10\\..*|192\\.168\\..*|172\\.(1[6-9]|2\\d|3[01])\\..*|192\\.0\\.2\\..*|198\\.51\\.100\\..*|203\\.0\\.113\\..*");

    /**
     * Base client; each per-task client derives from it through newBuilder and so shares its
     * interceptor, connection pool and dispatcher.
     */
    public final OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new DebugHostInterceptor()).build();
    /**
     * Optional; it is told of every final failure, including canceled calls that skip the
     * callback.
     */
    public ErrorCallback errorListener;

    public static HttpClient getInstance() {
        return sInstance;
    }

    public static WordQueryBuilder requestBuilder() {
        return new WordQueryBuilder();
    }

    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    /**
     * POST 表单
     */
    public static void request(String url, Map<String, String> headers, Map<String, String> params, ResultCallback callback) {
        RequestBuilder builder = newRequest();
        builder.url = url;
        // params and headers must be non-null, since both are copied with putAll.
        builder.params.putAll(params);
        WordQueryTask task = builder.build();
        // Headers go onto the built task, not the builder.
        task.headers.putAll(headers);
        task.execute(false, callback);
    }

    /**
     * 需要 jwt 的请求，jwt 过期时 callback 经 listener 刷新后重发
     */
    public static void request(String url, Map<String, String> headers, Map<String, String> params, JwtCallback callback, UserTokenManager.Listener listener) {
        callback.listener = listener;
        // The caller's header map is copied, so the Authorization entry never reaches it.
        Map<String, String> jwtHeaders = new HashMap<>(headers);
        // With no stored token, the request goes out without Authorization.
        if (StringUtils.isNotEmpty(UserTokenManager.jwtToken)) {
            jwtHeaders.put("Authorization", "Bearer " + UserTokenManager.jwtToken);
        }
        request(url, jwtHeaders, params, callback);
    }

    public void execute(WordQueryTask task, boolean sync, ResultCallback callback) {
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        // A timeout of zero or less keeps the base client's value.
        if (task.connectTimeout > 0) builder.connectTimeout(task.connectTimeout, TimeUnit.MILLISECONDS);
        if (task.readTimeout > 0) builder.readTimeout(task.readTimeout, TimeUnit.MILLISECONDS);
        if (task.writeTimeout > 0) builder.writeTimeout(task.writeTimeout, TimeUnit.MILLISECONDS);
        Call call = builder.build().newCall(task.buildRequest());
        if (sync) {
            try {
                // Synchronous path: the response is handled on this thread with attempt 1.
                handleResponse(call, call.execute(), task.retries, 1, callback, true);
            } catch (IOException e) {
                // An I/O error from execute goes straight to a FailureNotifier run on this thread,
                // with the task's full retry count.
                new FailureNotifier(this, call, -1, task.retries, callback, e).run();
            }
        } else {
            enqueue(call, task.retries, 1, callback);
        }
    }

    private void enqueue(final Call call, final int retries, final int attempt, final ResultCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failedCall, IOException e) {
                // A network failure is moved to the main thread before the retry decision is made.
                MainThreadHandler.post(new FailureNotifier(HttpClient.this, failedCall, -1, retries, callback, e));
            }

            @Override
            public void onResponse(Call okCall, Response response) {
                handleResponse(okCall, response, retries, attempt, callback, false);
            }
        });
    }

    private void handleResponse(Call call, Response response, int retries, int attempt, ResultCallback callback, boolean sync) {
        Runnable notifier;
        int code = response.code();
        try {
            // The body is read fully as a string before closing; a missing body counts as empty.
            String body = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                // Only 2xx responses are parsed; an exception from parseResponse lands in the
                // catch below.
                notifier = new ResponseNotifier(this, call, callback, callback.parseResponse(body), code, attempt);
            } else {
                // An HTTP error status gets 0 retries, so only network failures are ever retried.
                notifier = new FailureNotifier(this, call, code, 0, callback, new HttpException(code, body));
            }
        } catch (Exception e) {
            notifier = new FailureNotifier(this, call, code, 0, callback, e);
        } finally {
            // Closing in finally frees the connection even when reading or parsing throws.
            response.close();
        }
        if (sync) {
            notifier.run();
        } else {
            MainThreadHandler.post(notifier);
        }
    }

    /**
     * 网络错误时在 retries 内重试，否则回调失败并通知 errorListener
     */
    public void onFailure(Call call, int code, int retries, ResultCallback callback, Exception e) {
        // Example: with retries 2, the first I/O failure resends a clone with 1, the next with 0,
        // and a third failure is reported. Canceled calls and non-I/O errors are reported at once.
        if (retries > 0 && !call.isCanceled() && e instanceof IOException) {
            // A clone is needed because an OkHttp Call can run only once; the retry always goes
            // through enqueue and so is asynchronous.
            enqueue(call.clone(), retries - 1, 1, callback);
            return;
        }
        String url = call.request().url().toString();
        Log.e("HttpClient", "request failed " + url + " code=" + code, e, false);
        // Canceled calls skip the callback, but errorListener below is still told.
        if (!call.isCanceled()) {
            callback.onFailure(e, code);
        }
        if (errorListener != null) {
            // A body is passed only for HTTP error statuses, taken from the HttpException.
            String body = e instanceof HttpException ? ((HttpException) e).body() : null;
            errorListener.onError(code, url, body, null, e);
        }
    }

    /**
     * 调试地址：只改实际发出的请求，call.request() 与回调中的 url 仍是原地址
     */
    static class DebugHostInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = debugUrl(request.url());
            // debugUrl returns the same instance when nothing changes, so a reference check is
            // enough to skip rebuilding.
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * 实际发往的地址：设置了调试地址时，占位域名与内网/测试网段地址改发该地址（图片下载也用）
     */
    public static HttpUrl debugUrl(HttpUrl url) {
        // Without an installed context host, no debug host is read and every url stays unchanged.
        String debugHost = AppContext.sdkContextProvider == null ? "" : AppConfig.getDebugHttpHost(AppContext.getApplication());
        // A debug host that does not parse as an http or https url also turns the rewrite off.
        HttpUrl target = StringUtils.isEmpty(debugHost) ? null : HttpUrl.parse(debugHost);
        // The whole host must match DEBUG_HOSTS; for example, a host starting with 172. is
        // rewritten only when its second part is 16 to 31.
        if (target != null && DEBUG_HOSTS.matcher(url.host()).matches()) {
            // Only scheme, host and port are replaced, and path, query and fragment are kept. The
            // port comes from the debug url, which falls back to its scheme's default.
            return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        }
        return url;
    }
}
