/*
 * Receives the monitor endpoint's reply to the report sent by LogUploader.sendUploadRequest. A
 * response is only logged; an error is logged and reported as "bind_file_error". The LogUploadTask
 * passed to the constructor is not stored.
 */
package app.logupload;

import app.sdk.common.framework.http.callback.ResponseCallback;
import app.common.util.ReportUtil;
import app.manager.AppContext;

import com.netease.cc.common.log.Log;

import org.json.JSONObject;

public class UploadSuccessCallback extends ResponseCallback {

    public UploadSuccessCallback(LogUploader.LogUploadTask logUploadTask) {


    }

    @Override
    public void onResponse(Object response, int statusCode) {
        JSONObject jsonObject = (JSONObject) response;
        Log.d("LogFileUpload", "sendUploadFileSuccessInfo success ", true);
    }

    @Override
    public void onError(Exception exception, int statusCode) {
        Log.e("LogFileUpload", "sendUploadFileSuccessInfo fail ", exception, true);
        ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), "bind_file_error", 0);
    }
}
