package com.netease.cc.common.log;

import android.support.annotation.Nullable;

public interface Appender {

    /**
     *
     * 打印日志
     *
     * @param level 日志等级
     * @param tag tag 不是 null 时, 打印调用方的 tag 名，不会走自动获取 tag 的方式
     * @param message 日志消息
     */
    void append(int level, @Nullable String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object[] args);

    void flush();

    void flushAsync();

    /**
     * 资源释放
     */
    void release();
}
