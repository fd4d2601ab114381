package app.logupload;

/**
 * 上传文件到文件服务器过程回调接口
 */
public interface UploadListener {
}
