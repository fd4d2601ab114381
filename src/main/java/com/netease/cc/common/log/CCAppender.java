/*
 * Sends one log call to the console, a file, or both, with the sinks chosen once from a Builder.
 * append builds the final text a single time through buildRealMessage. It hands that text to the
 * AndroidAppender when console output is on, and to the FileAppender only when the level reaches
 * the current file threshold. The threshold can be changed at runtime, while flush, flushAsync and
 * release act only on the file sink.
 */
package com.netease.cc.common.log;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/**
 * 功能：本模块输出日志到控制台及文件
 *
 * tag 由调用方指定
 */
public class CCAppender implements Appender {

    private static final String TAG = "CCAppender";

    /** 是否输出到控制台 */
    private boolean isLog2Console;

    /** 单条消息的最大长度 */
    private static final int MAX_LENGTH_OF_SINGLE_MESSAGE = 4063;
    private int maxSingleLength = MAX_LENGTH_OF_SINGLE_MESSAGE;

    /** 写入文件的最低 log 等级 */
    private int log2FileMinLevel;
    private final boolean isLog2File;

    private AndroidAppender androidAppender;
    private FileAppender fileAppender;

    /**
     * 参考 {@link CCAppender.Builder}
     * @param builder builder
     */
    private CCAppender(Builder builder) {
        this.log2FileMinLevel = builder.log2FileMinLevel;
        this.maxSingleLength = builder.maxSingleLength;
        this.isLog2Console = builder.isLog2Console;
        this.isLog2File = builder.isLog2File;

        // Each sink exists only when its flag is on; append checks the same flags, and the
        // lifecycle methods null-check fileAppender before touching it.
        if (builder.isLog2Console) {
            androidAppender = new AndroidAppender();
        }

        if (builder.isLog2File) {
            // The file sink always gets CCFileLogFormatter; paths, buffer size, compress and
            // thread name pass through unchanged.
            fileAppender = new FileAppender.Builder()
                    .setBufferFilePath(builder
                            .bufferFilePath)
                    .setLogFilePath(builder
                            .logFilePath)
                    .setBufferSize(builder
                            .bufferSize)
                    .setCompress(builder
                            .compress)
                    .setLogFormatter(new CCFileLogFormatter())
                    .setThreadName(builder
                            .threadName)
                    .create();
        }
    }

    @Override
    public void append(int level, @Nullable String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object[] args) {
        String realMessage = "";
        // Text is built only when some sink will take it. Example: threshold INFO, level DEBUG,
        // console off leaves realMessage empty and nothing is written.
        if (isLog2Console || level >= log2FileMinLevel) {
            realMessage = buildRealMessage(message, throwable, args);
        }

        if (isLog2Console) {
            // Args were already applied by buildRealMessage, so null is passed on.
            androidAppender.append(level, tag, throwable, realMessage, null);
        }

        if (isLog2File) {
            // 写入文件需不低于最小等级
            if (level >= log2FileMinLevel) {
                fileAppender.append(level, tag, throwable, realMessage, null);
            }
        }
    }



    /**
     * 动态的改变最小日志等级, 此等级以上都会写入文件
     * @param level 目前提供的最小等级
     */
    public void setLog2MinFileLevel(int level) {
        // Read on every append, so the new threshold applies from the next call onward.
        this.log2FileMinLevel = level;
    }

    /**
     * 拼接最终的日志消息
     *
     * @param message 要打印的日志
     * @param throwable 错误信息
     * @param args 日志模板参数
     *
     * @return 整理好的日志消息
     */
    public static String buildRealMessage(String message, Throwable throwable, Object[] args) {
        // Returns early only when both are null; a null message with a throwable goes on and is
        // concatenated as the text null.
        if (message == null && throwable == null) {
            return "**log message is null**";
        }

        if (throwable != null) {
            // The stack trace joins the message before formatting, so when args are given, any %
            // in the trace text is read as part of the format string.
            message = message + "\n" + Log.getStackTraceString(throwable);
        }

        if (args != null && args.length != 0) {
            try {
                // Example: message "id=%d" with args {7} gives "id=7".
                message = String.format(Locale.CHINA, message, args);
            } catch (Exception e) {
                // Any formatting failure, such as "%d" with a String argument, makes the exception
                // message the logged text instead of the log line.
                return e.getMessage();
            }
        }

        return message;
    }

    @Override
    public void flush() {
        // fileAppender is null when file output was turned off.
        if (fileAppender != null) {
            fileAppender.flush();
        }
    }

    @Override
    public void flushAsync() {
        if (fileAppender != null) {
            fileAppender.flushAsync();
        }
    }

    @Override
    public void release() {
        if (fileAppender != null) {
            fileAppender.release();
        }
    }

    public static class Builder {
        private final Context context;

        private boolean isLog2Console;
        /**
         * Files take INFO and above unless changed.
         */
        private int log2FileMinLevel = Log.INFO;

        /** 单条消息的最大长度 */
        private int maxSingleLength;

        private String threadName;
        private String bufferFilePath;
        private String logFilePath;
        private int bufferSize = 4 * 1024;
        private boolean compress;
        /**
         * File output is on by default, which makes a log file path mandatory in create().
         */
        private boolean isLog2File = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIsLog2Console(boolean isLog2Console) {
            this.isLog2Console = isLog2Console;
            return this;
        }

        public Builder setLog2FileMinLevel(int log2FileMinLevel) {
            this.log2FileMinLevel = log2FileMinLevel;
            return this;
        }

        public Builder setLog2File(boolean isLog2File) {
            this.isLog2File = isLog2File;
            return this;
        }

        public Builder setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        public Builder setBufferFilePath(@Nullable String bufferFilePath) {
            this.bufferFilePath = bufferFilePath;
            return this;
        }

        public Builder setLogFilePath(@Nullable String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public CCAppender create() {
            if (isLog2File) {
                if (bufferFilePath == null) {
                    // A missing buffer path falls back to a file named cc_log_buffer under the
                    // app's internal files directory.
                    bufferFilePath = new File(context.getFilesDir(), "cc_log_buffer").getAbsolutePath();
                }

                if (logFilePath == null) {
                    // The log file has no default, so enabling file output without a path fails
                    // here rather than when the first line is written.
                    throw new IllegalArgumentException("log file path can not be null");
                }
            }
            return new CCAppender(this);
        }
    }
}
