/*
 * Handles the HTTP result of the archive upload started by FileUploadTask.upload. Status 200 marks
 * the task finished and hands the download URL, urls[1], to the owning LogUploadTask for cleanup
 * and reporting. Any other status or an error marks the task failed and reports ERROR_UPLOAD_FILE.
 * The listener must be a DebugUploadFailListener, since it is cast without a check.
 */
package app.logupload;

import com.netease.cc.common.log.Log;

import app.record.sdk.net.http.callback.JsonResponseCallback;

/**
 * 上传log.zip到文件服务器回调
 */
public class FileUploadCallback extends JsonResponseCallback {
    /**
     * 任务类
     */
    public final FileUploadTask uploader;
    /**
     * 回调接口
     */
    public final UploadListener callback;

    // [0]:上传地址，
    // [1]:下载地址
    public final String[] urls;

    public FileUploadCallback(FileUploadTask uploader, UploadListener callback, String[] urls) {
        this.uploader = uploader;
        this.callback = callback;
        this.urls = urls;
    }

    @Override
    public void onResponse(Object response, int statusCode) {
        Log.d(FileUploadTask.TAG, "onResponse statusCode:" + statusCode + ", resp:" + response);
        if (statusCode == 200) {
            // 设置任务类状态为 已完成STATUS_FINISHED
            FileUploadTask.updateStatus(uploader, FileUploadTask.STATUS_FINISHED);

            DebugUploadFailListener debugUploadFailListener = (DebugUploadFailListener) callback;
            LogUploader.LogUploadTask.notifyUploadSuccess(debugUploadFailListener.task, urls[1]);

            // Cleared only after notifyUploadSuccess returns, so the flag stays set while the
            // success handling runs.
            LogUploader.uploadInProgress = false;
        } else {
            // 上传失败 STATUS_FAILED
            FileUploadTask.updateStatus(uploader, FileUploadTask.STATUS_FAILED);

            ((DebugUploadFailListener) callback).onUploadFail(FileUploadTask.ERROR_UPLOAD_FILE);
        }
    }

    @Override
    public void onError(Exception exception, int statusCode) {
        // A null cause is logged as "null"; the exception itself must not be null.
        Log.e(FileUploadTask.TAG, "onError statusCode:" + statusCode + ", err:" + (exception.getCause() != null ? exception.getCause().toString() : "null"), false);

        FileUploadTask.updateStatus(uploader, FileUploadTask.STATUS_FAILED);
        ((DebugUploadFailListener) callback).onUploadFail(FileUploadTask.ERROR_UPLOAD_FILE);
    }
}
