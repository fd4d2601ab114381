package app.logupload;

/**
 * 上传文件到文件服务器进度回调接口
 */
public interface UploadProgressCallback {
}
