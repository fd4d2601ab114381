package app.image.downloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * UIL downloader that sends the app version and device serial with every image request.
 */
public class ImageDownloader extends BaseImageDownloader {
    public String appVersion = "";
    public String deviceSn = "";

    public ImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        conn.setRequestProperty("App-Version", appVersion == null ? "" : appVersion);
        conn.setRequestProperty("Device-SN", deviceSn == null ? "" : deviceSn);
        return conn;
    }
}
