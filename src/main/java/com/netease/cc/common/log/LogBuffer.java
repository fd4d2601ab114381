/*
 * Stages log lines in a buffer file and moves them to the log file in bulk. write appends each
 * line and counts its bytes; once the count reaches size, it flushes. A flush copies the whole
 * buffer file onto the end of the log file and truncates the buffer. write and flush share the
 * instance lock, including flushes run on the executor, so a copy never sees a half-written line.
 */
package com.netease.cc.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志缓冲：先追加到缓冲文件 (进程退出也不丢)，满 size 字节或 flush 时整体追加到日志文件
 */
public class LogBuffer {

    private final File bufferFile;
    private final File logFile;
    private final int size;
    private final boolean compress;
    private final ExecutorService flushExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bytes written since the last successful flush; it is reset only when a flush completes.
     */
    private long buffered;

    public LogBuffer(String bufferPath, int size, String logPath, boolean compress) {
        this.bufferFile = new File(bufferPath);
        this.logFile = new File(logPath);
        this.size = size;
        this.compress = compress;
        // 上次未写出的内容
        flush();
    }

    public synchronized void write(String log) {
        try (OutputStream out = new FileOutputStream(bufferFile, true)) {
            // A newline is added to every entry, and the count uses UTF-8 length, so a three-byte
            // character counts as 3.
            byte[] bytes = (log + "\n").getBytes(StandardCharsets.UTF_8);
            out.write(bytes);
            buffered += bytes.length;
        } catch (IOException e) {
            android.util.Log.e("LogBuffer", "write buffer failed", e);
        }
        // With size 4096, a line that takes the count from 4000 to 4100 triggers the flush on the
        // writing thread.
        if (buffered >= size) {
            flush();
        }
    }

    public synchronized void flush() {
        // A missing or empty buffer file means there is nothing to copy.
        if (!bufferFile.exists() || bufferFile.length() == 0) {
            return;
        }
        try (OutputStream out = new FileOutputStream(logFile, true)) {
            out.write(Files.readAllBytes(bufferFile.toPath()));
            // Truncates the buffer by opening it without append. This runs only after the copy
            // succeeds, so if the copy fails the lines stay for the next flush.
            new FileOutputStream(bufferFile).close();
            buffered = 0;
        } catch (IOException e) {
            android.util.Log.e("LogBuffer", "flush failed", e);
        }
    }

    /**
     * Runs flush on the single background thread so the caller is not blocked by file I/O; it
     * still takes the same lock.
     */
    public void flushAsync() {
        flushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    public void release() {
        flush();
        // Tasks already queued still run after shutdown, but the executor accepts no new
        // flushAsync tasks.
        flushExecutor.shutdown();
    }
}
