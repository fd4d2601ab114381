/*
 * Reads the reply that supplies the addresses for a log upload. A code of "ok" in any letter case,
 * with non-empty data.upload_url and data.download_url, queues a LogUploadTask on
 * LogUploader.uploadExecutor. Any other code, an empty URL or a request error is reported as
 * "has_no_upload_authority", and nothing is uploaded.
 */
package app.logupload;

import app.sdk.common.framework.http.callback.ResponseCallback;
import app.common.util.ReportUtil;
import app.manager.AppContext;
import app.common.base.module.util.StringUtils;

import com.netease.cc.common.log.Log;

import java.util.Locale;

import org.json.JSONObject;

public final class UploadUrlCallback extends ResponseCallback {

    @Override
    public void onResponse(Object response, int statusCode) {
        JSONObject jsonObject = (JSONObject) response;

        String code = jsonObject.optString("code");
        Log.d("LogFileUpload", "getUploadOrDownloadUrl onResponse:" + code);
        String[] urls = null;
        if ("ok".equalsIgnoreCase(code)) {
            JSONObject data = jsonObject.optJSONObject("data");
            // Index 0 is the upload URL and index 1 the download URL, the order that
            // FileUploadTask and FileUploadCallback read.
            urls = new String[]{data.optString("upload_url"), data.optString("download_url")};
            Log.d("LogFileUpload", String.format(Locale.getDefault(), "getUploadOrDownloadUrl success: uploadurl:%s, downurl:%s", urls[0], urls[1]));

            if (StringUtils.isNotEmpty(urls[0]) && StringUtils.isNotEmpty(urls[1])) {
                Log.d("LogFileUpload", "execute upload logs working");
                LogUploader.uploadExecutor.execute(new LogUploader.LogUploadTask(urls));
            } else {

                ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), "has_no_upload_authority", 0);
            }
        } else {

            ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), "has_no_upload_authority", 0);
        }

    }

    @Override
    public void onError(Exception exception, int statusCode) {
        Log.d("LogFileUpload", "getUploadOrDownloadUrl error:" + statusCode);
        ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), "has_no_upload_authority", 0);
    }
}
