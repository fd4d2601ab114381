/*
 * Failure listener for one log upload, holding the LogUploadTask it belongs to so
 * FileUploadCallback can route success back to it. UploadListener declares no methods, so callers
 * cast to this class to reach onUploadFail.
 */
package app.logupload;

import app.common.util.ReportUtil;
import app.manager.AppContext;

import com.netease.cc.common.log.Log;

/**
 * 上传调试日志文件过程回调
 */

public class DebugUploadFailListener implements UploadListener {

    public final LogUploader.LogUploadTask task;

    public DebugUploadFailListener(LogUploader.LogUploadTask task) {
        this.task = task;
    }

    public void onUploadFail(int errorType) {
        Log.d("LogFileUpload", "UploadDebugFileTask onUploadFail call back errorType = " + errorType, true);
        // Clears the flag set by LogUploadTask.run, then reports the error name with size 0, e.g.
        // code 4 becomes "uploadfile".
        LogUploader.uploadInProgress = false;
        ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), FileUploadTask.getErrorTypeName(errorType), 0);
    }
}
