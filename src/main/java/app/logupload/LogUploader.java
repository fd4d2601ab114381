/*
 * Drives the debug log upload once upload and download URLs are known. A LogUploadTask on the
 * single-thread uploadExecutor zips StorageConfig.logDir into log.zip and trims it below 10 MiB by
 * deleting the largest log entries. It then uploads the archive with FileUploadTask. On success
 * the task deletes the archive and the log entries whose path lacks today's date. It then reports
 * the download URL to the monitor endpoint through sendUploadRequest. uploadInProgress is set when
 * a task starts; it is cleared on exception, on upload failure and after success handling.
 */
package app.logupload;

import app.record.sdk.config.ApiConstants;
import app.record.sdk.config.LogConstants;
import app.record.sdk.config.StorageConfig;
import app.live.helper.LiveAppUtils;
import app.net.callback.HttpClient;
import app.sdk.common.framework.http.callback.ResponseCallback;
import app.record.sdk.net.http.request.RequestBuilder;
import app.userinfo.UserInfoManager;
import app.common.util.ReportUtil;
import app.io.file.FileUtils;
import app.manager.AppContext;
import app.sdk.resource.AppResHelper;

import android.os.Build;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUploader {

    /**
     * Set in LogUploadTask.run; cleared there on exception, by DebugUploadFailListener on failure
     * and by FileUploadCallback after success.
     */
    public static boolean uploadInProgress = false;

    public static ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();


    /**
     * Fixed archive path, deleted before each zip and again after a successful upload.
     */
    public static final String zipFilePath = StorageConfig.baseDir + "/log.zip";

    /**
     * Reports an uploaded file's URL to the monitor endpoint with user, device and app fields;
     * crashLog picks type "crash" or "debug".
     */
    public static void sendUploadRequest(String fileUrl, boolean crashLog, ResponseCallback callback) {
        RequestBuilder builder = HttpClient.newRequest();

        builder.url = LiveAppUtils.buildMonitorUrl(ApiConstants.monitorUrl);
        RequestBuilder paramBuilder = builder.addParam("uid", UserInfoManager.getInstance().uid)
                .addParam("sn", AppConfig.getDeviceSN())
                .addParam("os_type", "android")
                .addParam("app", "record_sdk");
        AppContext.getApplication();
        // Sends the same full version string that DeviceInfo.getAppVersion cuts at '('.
        paramBuilder.addParam("app_version", "1.0.9.2(440597)")
                .addParam("dev_type", Build.MODEL)
                .addParam("url", fileUrl)
                .addParam("type", crashLog ? "crash" : "debug")
                .build()
                .execute(false, callback);
    }

     static class LogUploadTask implements Runnable {
        public String[] urls;


        public LogUploadTask(String[] urls) {

            super();
            this.urls = urls;
        }

        public static void notifyUploadSuccess(LogUploadTask task, String uploadFileUrl) {
            task.handleUploadSuccess(uploadFileUrl);
        }

        /**
         * The old archive is deleted first so zipFolder writes a fresh one; limitZipFileSize may
         * call this method again after deleting logs. The pair recurses until the archive is under
         * the limit or nothing can be deleted.
         */
        public final void prepareAndUpload() throws Exception {
            FileUtils.deleteFile(zipFilePath);
            FileUtils.zipFolder(StorageConfig.logDir, zipFilePath);
            limitZipFileSize();
        }

        @Override
        public void run() {
            Log.i(LogConstants.TAG, "UploadDebugFileTask start", false);
            // 标记文件正在上传
            uploadInProgress = true;
            try {
                prepareAndUpload();

                FileUploadTask fileUploadTask = new FileUploadTask();
                // The listener carries this task so FileUploadCallback can call
                // handleUploadSuccess on it.
                fileUploadTask.upload(zipFilePath, this.urls, new DebugUploadFailListener(this));
            } catch (Exception e) {
                // Any failure while zipping, trimming or starting the upload clears the flag and
                // is reported as "inner_exception".
                uploadInProgress = false;
                Log.e("LogFileUpload", "UploadDebugFileTask error", e, true);
                ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), "inner_exception", 0);
            }
        }

        public final void limitZipFileSize() throws Exception {
            File zipFile = new File(zipFilePath);
            if (!zipFile.exists()) {
                return;
            }

            long fileSize = zipFile.length();
            Log.d("LogFileUpload", String.format("checkZipFileSizeAndHandleFileSizeTooBig fileSize = %s ", fileSize), false);
            // 10485760 bytes is 10 MiB; an archive of exactly that size is trimmed as well.
            if (fileSize >= 10485760L) {
                //超过10M 要删除log/目录下符合条件的文件夹后重新打包log.zip

                ReportUtil.sendUploadDebugFailed(AppContext.getApplication(), "sizeexceed", fileSize);

                File logDirFile = new File(StorageConfig.logDir);
                boolean hasDeleted = false;
                if (logDirFile.exists()) {
                    File[] matchPathArray = logDirFile.listFiles();
                    if (matchPathArray != null && matchPathArray.length != 0) {
                        // Picks the entry with the largest recursive size, keeping the earlier one
                        // on ties: sizes 30 MB, 5 MB and 30 MB select the first.
                        File maxLengthFile = matchPathArray[0];
                        for (int i = 1; i < matchPathArray.length; i++) {
                            if (sizeOf(matchPathArray[i]) > sizeOf(maxLengthFile)) {
                                maxLengthFile = matchPathArray[i];
                            }
                        }
                        if (maxLengthFile.isDirectory()) FileUtils.deleteDirectory(maxLengthFile);
                        // hasDeleted is true only if the entry itself is gone; a failed delete
                        // ends the recursion and the oversized archive is uploaded as it is.
                        hasDeleted = maxLengthFile.delete();
                    }
                }

                if (hasDeleted) {
                    prepareAndUpload();
                }
            }
        }


        /** 文件或目录 (含子目录) 的总字节数 */
        static long sizeOf(File file) {
            // For a plain file listFiles returns null, so only its length counts; a directory adds
            // only its children, e.g. files of 3 and 4 bytes give 7.
            File[] children = file.listFiles();
            long size = file.isFile() ? file.length() : 0;
            for (int i = 0; children != null && i < children.length; i++) size += sizeOf(children[i]);
            return size;
        }

        /**
         * 上传文件成功
         */
        public final void handleUploadSuccess(String uploadFileUrl) {
            Log.d("LogFileUpload", "handleUploadLogFileSuccessCallback uploadUrl = " + uploadFileUrl, false);
            // Read before being cleared so the report sent below still says "crash" when the flag
            // was set.
            boolean hasCrashFile = AppConfig.getHasCrashLogFlag();
            AppConfig.setHasCrashLogFlag(false);

            // 删除log.zip
            FileUtils.deleteFile(zipFilePath);
            //删除log目录下非当前日期的目录
            File logDirFile = new File(StorageConfig.logDir);
            if (logDirFile.exists()) {
                File[] listFiles = logDirFile.listFiles();
                if (listFiles != null) {
                    // Entries whose absolute path lacks today's date in yyyyMMdd form are removed,
                    // so today's logs are kept.
                    String currentDate = AppResHelper.getCurrentTime("yyyyMMdd");
                    for (File file : listFiles) {
                        if (!file.getAbsolutePath().contains(currentDate)) {
                            try {
                                if (file.isFile()) {
                                    file.delete();
                                } else {
                                    FileUtils.deleteDirectory(file);
                                    file.delete(); // deleteDirectory 只清空目录内容
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }


            // 发回文件彻底上传成功信息
            sendUploadRequest(uploadFileUrl, hasCrashFile, new UploadSuccessCallback(this));
        }
    }
}
