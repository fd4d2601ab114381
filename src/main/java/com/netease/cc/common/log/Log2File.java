/*
 * Appends formatted log lines to a file on a shared executor. log2file records the caller's thread
 * id and name, since the queued task runs on the executor's thread, then the task formats the line
 * with sFormatter, obtains or creates the file through GetFileFromPath and appends one line. When
 * executor is null the message is dropped without notice; shutDownExecutor nulls it after shutting
 * it down.
 */
package com.netease.cc.common.log;

import app.common.base.module.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;

/** 将日志写入文件 */
public class Log2File {

    public static final String TAG = "Log2File";

    public static ExecutorService executor;
    /**
     * Volatile so a formatter swapped on another thread is seen by the executor thread.
     */
    public static volatile CCLogFormatter sFormatter = new CCLogFormatter.EclipseFormatter();

    /**
     * Returns null only for an empty path; if creating the file fails the error is logged and the
     * File is still returned, so the later write fails and is ignored.
     */
    public static File GetFileFromPath(String path) {
        if (StringUtils.isEmpty(path)) {
            android.util.Log.e("Error", "The path of Log file is Null.");
            return null;
        }
        File result = new File(path);
        if (!result.exists()) {
            try {
                result.createNewFile();
            } catch (IOException e) {
                android.util.Log.e("Error", "createNewFile failed.", e);
            }
        }
        return result;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void log2file(final String path, final Log.LEVEL level,
                                final String tag, final String msg, final Throwable e) {

        // Taken here because inside run() the current thread is the executor's.
        final long threadId = Thread.currentThread().getId();
        final String threadName = Thread.currentThread().getName();
        if (executor != null) {

            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String log = sFormatter.format(level, tag, msg, e, threadId, threadName);
                        final File file = GetFileFromPath(path);
                        if (file != null) {
                            PrintWriter out = null;
                            try {
                                // Opens in append mode and closes after each line, so nothing
                                // stays buffered between messages.
                                out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                                out.println(log);
                                out.flush();
                            } catch (Throwable ignored) {
                                // 写文件失败时忽略
                            } finally {
                                if (out != null) {
                                    out.close();
                                }
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                // A rejected task, such as one submitted after shutdown, is reported through CLog
                // instead of the file.
                CLog.e(TAG, ex.toString());
            }
        }

    }


    public static void setExecutor(ExecutorService executor) {
        Log2File.executor = executor;
    }

    public static void shutDownExecutor() {
        if (executor != null) {
            // shutdown lets queued lines finish; clearing the field makes later calls drop
            // messages until setExecutor runs.
            executor.shutdown();
            executor = null;
        }
    }

}
