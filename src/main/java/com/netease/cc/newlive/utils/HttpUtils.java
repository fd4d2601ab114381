/*
 * Keeps one static OkHttp client for the engine: Init creates it once, uploadImage uses it, and
 * Release cancels its calls and drops it. Uploads outside that window are skipped with a log line,
 * and an Init after Release builds a fresh client.
 */
package com.netease.cc.newlive.utils;

import app.net.callback.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The engine's own HTTP client (cover upload). Init and Release pair with the engine's life.
 */
public class HttpUtils {
    private static OkHttpClient client = null;

    public static synchronized void Init() {
        // Repeated Init calls keep the first client; the timeouts are 10 s to connect and 20 s to
        // read.
        if (client == null) {
            // built from the app's client, so the debug HTTP host setting applies here too
            client = HttpClient.getInstance().okHttpClient.newBuilder().connectTimeout(10, TimeUnit.SECONDS)
                                               .readTimeout(20, TimeUnit.SECONDS)
                                               .build();
        }
    }

    public static synchronized void Release() {
        if (client != null) {
            // cancelAll ends queued and running calls, which then reach onFailure.
            client.dispatcher().cancelAll();
            client = null;
        }
    }

    /**
     * Posts the file as multipart "file" with token and uid, asynchronously; the result is only
     * logged.
     */
    public static synchronized void uploadImage(String url, File file, String token, int uid) {
        if (client == null || file == null || !file.exists()) {
            LogUtil.LOGE("HttpUtils", "upload skipped " + url);
            return;
        }
        // A null token is sent as an empty string, and the part is typed image/jpeg whatever the
        // file holds.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token == null ? "" : token)
                .addFormDataPart("uid", String.valueOf(uid))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once and the callbacks run on OkHttp's threads, not the caller's;
        // closing the response frees its connection.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.LOGF("HttpUtils", "upload fail " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtil.LOGF("HttpUtils", "upload result " + response.code());
                response.close();
            }
        });
    }
}
