/*
 * Uploads one local file to a pre-issued upload URL and tracks progress in mStatus. upload resets
 * the task and checks that the file exists. It then builds a multipart request with a public-read
 * ACL header and 90-second timeouts. The request runs with a FileUploadCallback that sets the
 * final status. A missing file is reported straight to the listener as ERROR_OTHER.
 * getErrorTypeName turns the error constants into report names.
 */
package app.logupload;

import com.netease.cc.common.log.Log;

import java.io.File;

import okhttp3.MediaType;

import lib.live.base.core.http.request.WordQueryTask;
import app.record.sdk.net.http.request.FileRequestBuilder;
import app.io.file.FileUtils;

public class FileUploadTask {
    public static final String TAG = "FileUploadTask";

    /**
     * 大小超过10M
     */
    public static final int ERROR_SIZE_TOO_BIG = 1;
    public static final int ERROR_NO_CCTOKEN = 2;
    /**
     * 获取文件上传Token错误
     */
    public static final int ERROR_GET_FILE_TOKEN = 3;
    /**
     * 上传文件错误
     */
    public static final int ERROR_UPLOAD_FILE = 4;
    /**
     * 其他错误，程序内部错误
     */
    public static final int ERROR_OTHER = 5;

    /**
     * 准备状态
     */
    public static final int STATUS_NOT_START = 0;
    public static final int STATUS_TASK_START = 1;
    //开始获取ccToken
    public static final int START_GET_CC_TOKEN = 2;
    //开始获取业务token
    public static final int START_GET_UPLOAD_FILE_TOKEN = 3;
    //上传文件
    public static final int STATUS_UPLOAD_FILE = 4;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_FAILED = 6;
    public static final int STATUS_CANCELED = 7;


    /**
     * Moves from STATUS_NOT_START through STATUS_TASK_START and STATUS_UPLOAD_FILE to
     * STATUS_FINISHED or STATUS_FAILED, the last two set by FileUploadCallback; a missing file
     * leaves it at STATUS_NOT_START.
     */
    public int mStatus = STATUS_NOT_START;

    public WordQueryTask mRequestFileTokenCall;

    public WordQueryTask mUploadFileCall;

    public UploadProgressCallback mUploadFileProgressCallback;

    /**
     * 所需上传文件的实际路径
     */
    public String mFilePath;

    public FileUploadTask() {
    }

    /**
     * Used by FileUploadCallback to change the status of the task it was created with.
     */
    public static void updateStatus(FileUploadTask task, int status) {
        task.setStatus(status);
    }

    public final void setStatus(int status) {
        Log.d("yks FileUploadTask setStatus", String.format("curStatus = %s newStatus = %s", mStatus, status), false);
        mStatus = status;
    }



    /**
     * @param filePath 文件在本地的绝对地址
     * @param callback 回调接口
     */
    public void upload(String filePath, String[] urls, UploadListener callback) {
        // Drops request handles from any earlier call before starting over.
        mRequestFileTokenCall = null;
        mUploadFileCall = null;
        setStatus(STATUS_NOT_START);

        // A missing file is reported to the listener as ERROR_OTHER, report name "other", and
        // nothing is sent.
        if (!FileUtils.fileExists(filePath)) {
            ((DebugUploadFailListener) callback).onUploadFail(ERROR_OTHER);
            return;
        }

        mFilePath = filePath;

        setStatus(STATUS_TASK_START);

            setStatus(STATUS_UPLOAD_FILE);
            File file = new File(mFilePath);
            if (!file.exists()) {
                ((DebugUploadFailListener) callback).onUploadFail(ERROR_OTHER);
                return;
            }

            FileRequestBuilder requestBuilder = new FileRequestBuilder();
            // urls[0] is the upload address; urls[1] only travels on to FileUploadCallback as the
            // download address.
            requestBuilder.url = urls[0];
            requestBuilder.file = file;
            requestBuilder.mediaType = MediaType.parse("multipart/form-data");

            // The x-amz-acl header with public-read asks the storage service to make the stored
            // file publicly readable.
            mUploadFileCall = requestBuilder
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("x-amz-acl", "public-read")
                    .build();
            // 90000 ms is 90 seconds, applied to read, write and connect alike.
            mUploadFileCall.readTimeout = 90000L;
            mUploadFileCall.writeTimeout = 90000L;
            mUploadFileCall.connectTimeout = 90000L;
            // The result arrives in a FileUploadCallback bound to this task, the listener and both
            // URLs.
            mUploadFileCall.execute(false, new FileUploadCallback(this, callback, urls));
    }

    /**
     * Maps 1 to "sizeexceed", 2 to "cctoken", 3 to "getUploadFileToken" and 4 to "uploadfile";
     * ERROR_OTHER (5) and any unknown code give "other".
     */
    public static String getErrorTypeName(int errorType) {
        String result = "other";
        if (errorType == ERROR_SIZE_TOO_BIG)
            result = "sizeexceed";
        else if (errorType == ERROR_NO_CCTOKEN)
            result = "cctoken";
        else if (errorType == ERROR_GET_FILE_TOKEN)
            result = "getUploadFileToken";
        else if (errorType == ERROR_UPLOAD_FILE)
            result = "uploadfile";
        return result;
    }


}
