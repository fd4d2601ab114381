/*
 * Writes log lines straight to the Android system log; flush and release have nothing to do.
 */
package com.netease.cc.common.log;

import android.support.annotation.Nullable;
import android.util.Log;

/**
 * 系统日志输出模块
 *
 * tag 由调用方指定
 */
public class AndroidAppender implements Appender {

    @Override
    public void append(int level, @Nullable String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object[] args) {
        // Throwable and args are ignored here, so the message must already be complete text.
        Log.println(level, tag, message);
    }

    @Override
    public void flush() {

    }

    @Override
    public void flushAsync() {

    }

    @Override
    public void release() {

    }
}
