/*
 * Writes formatted log lines into a LogBuffer, which the Builder sets up with a buffer file, a
 * buffer size, the target log file and a compress flag. append wraps each call in a pooled
 * LogData, formats it with the configured LogFormatter, writes the text and recycles the record.
 * flush, flushAsync and release pass straight through to the buffer.
 */
package com.netease.cc.common.log;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * 功能：本模块将格式化后的日志写入缓冲区，输出到日志文件
 */
public class FileAppender implements Appender {

    private static final String TAG = "FileAppender";

    private LogBuffer logBuffer;
    private LogFormatter formatter;

    /**
     * 参考 {@link Builder}
     * @param builder builder
     */
    protected FileAppender(Builder builder) {
        logBuffer = new LogBuffer(builder.bufferFilePath,
                                  builder.bufferSize,
                                  builder.logFilePath,
                                  builder.compress);

        formatter = builder.logFormatter;
    }

    private void formatAndWriteData(LogData data) {
        // Formatting runs on the calling thread, and the record is recycled only after its text
        // has been produced, so it must not be used after this method returns.
        logBuffer.write(formatter.format(data));
        // 回收 data，可以循环使用
        data.recycle();
    }

    @Override
    public void append(int level, @Nullable String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object[] args) {
        // Throwable and args are dropped here, so callers such as CCAppender fold them into the
        // message first. Thread id and name are captured now, on the logging thread.
        formatAndWriteData(LogData.obtain(level,
                                          tag,
                                          message,
                                          Thread.currentThread().getId(),
                                          Thread.currentThread().getName()));

    }

    @Override
    public void flush() {
        logBuffer.flush();
    }

    @Override
    public void flushAsync() {
        logBuffer.flushAsync();
    }

    @Override
    public void release() {
        logBuffer.release();
    }

    public static class Builder {

        /**
         * Defaults to 4 * 1024 = 4096 when not set.
         */
        private int bufferSize = 4 * 1024;
        private String threadName;
        private boolean compress;
        private String bufferFilePath;
        private String logFilePath;
        private LogFormatter logFormatter;

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setBufferFilePath(String bufferFilePath) {
            this.bufferFilePath = bufferFilePath;
            return this;
        }

        public Builder setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setLogFormatter(LogFormatter logFormatter) {
            this.logFormatter = logFormatter;
            return this;
        }

        public Builder setCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public Builder setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public FileAppender create() {
            // Both paths are required, and for each one the parent directory is created first so
            // it exists before LogBuffer is built. A bare relative name still gets a parent,
            // because getAbsoluteFile resolves it.
            if (logFilePath == null) {
                throw new IllegalArgumentException("logFilePath cannot be null");
            } else {
                File logFileTempDir = new File(logFilePath);
                File parentDir = logFileTempDir.getAbsoluteFile().getParentFile();
                parentDir.mkdirs();
            }

            if (bufferFilePath == null) {
                throw new IllegalArgumentException("bufferFilePath cannot be null");
            } else {
                File logFileTempDir = new File(bufferFilePath);
                File parentDir = logFileTempDir.getAbsoluteFile().getParentFile();
                parentDir.mkdirs();
            }

            if (logFormatter == null) {
                // The formatter has no default, unlike threadName.
                throw new IllegalArgumentException("log formatter cannot be null");
            }

            if (threadName == null) {
                // Falls back to the name log.
                threadName = "log";
            }

            return new FileAppender(this);
        }
    }
}
