/*
 * Storage paths are computed once, at class load, in field order: rootDir first, then baseDir and
 * logDir from it. Reassigning baseDir later does not update logDir.
 */
package app.record.sdk.config;

import android.app.Application;

import app.manager.AppContext;

import java.io.File;

/**
 * SDK 存储目录
 */
public class StorageConfig {

    public static String rootDir = rootDir();
    public static String baseDir = rootDir;
    /* 日志目录，DateFilePathGenerator 写入、LogUploader 打包 */
    public static String logDir = baseDir + File.separator + "log";

    private static String rootDir() {
        Application app = AppContext.sdkContextProvider != null ? AppContext.getApplication() : null;
        // Falls back to the JVM temp directory when no application is available yet.
        File dir = app != null ? app.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, "ccrecordlivesdk").getAbsolutePath();
    }
}
