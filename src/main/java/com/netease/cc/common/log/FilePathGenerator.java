/*
 * Produces log file paths. The date-based variant gives one folder and one file name per day under
 * a base directory, and creates the folder each time a path is requested.
 */
package com.netease.cc.common.log;

import app.record.sdk.config.StorageConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件路径
 */
public abstract class FilePathGenerator {

    public abstract String getPath();

    /**
     * dir/yyyyMMdd/prefix + yyyyMMdd + suffix；dir 为空时用 StorageConfig.logDir
     */
    public static class DateFilePathGenerator extends FilePathGenerator {

        public final String dir;
        public final String prefix;
        public final String suffix;

        public DateFilePathGenerator(String dir, String prefix, String suffix) {
            // A null or empty dir falls back to the configured log directory.
            this.dir = dir == null || dir.isEmpty() ? StorageConfig.logDir : dir;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public String getPath() {
            // The date is computed on every call, so a long-running process moves to a new folder
            // and file once the day changes.
            String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
            File folder = new File(dir, date);
            // Creates the day folder and any missing parents; an existing folder is left as it is.
            folder.mkdirs();
            return new File(folder, prefix + date + suffix).getAbsolutePath();
        }
    }
}
