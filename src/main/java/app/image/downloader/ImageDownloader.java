/*
 * Extends UIL's BaseImageDownloader so each URL first passes through HttpClient.debugUrl, and
 * every connection carries App-Version and Device-SN request headers.
 */
package app.image.downloader;

import android.content.Context;

import app.net.callback.HttpClient;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;

/**
 * UIL downloader that sends the app version and device serial with every image request; placeholder
 * hosts go where HttpClient sends them (the debug HTTP setting).
 */
public class ImageDownloader extends BaseImageDownloader {
    /**
     * Set by the owner after construction. A null value is sent as an empty header.
     */
    public String appVersion = "";
    public String deviceSn = "";

    public ImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // A URL that OkHttp cannot parse is used exactly as given, skipping debugUrl.
        HttpUrl parsed = HttpUrl.parse(url);
        HttpURLConnection conn = super.createConnection(parsed == null ? url : HttpClient.debugUrl(parsed).toString(), extra);
        conn.setRequestProperty("App-Version", appVersion == null ? "" : appVersion);
        conn.setRequestProperty("Device-SN", deviceSn == null ? "" : deviceSn);
        return conn;
    }
}
