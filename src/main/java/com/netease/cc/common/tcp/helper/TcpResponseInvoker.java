/*
 * Runs callbacks either on one named background thread or on the main looper.
 */
package com.netease.cc.common.tcp.helper;

import android.os.Handler;
import android.os.Looper;

import app.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程 (按序) 或主线程执行 TCP 回调
 */
public class TcpResponseInvoker {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * There is a single worker thread, so background callbacks run one at a time in the order
     * posted and never overlap.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor(new NamedThreadFactory("TcpResponse"));

    public void post(boolean runBackground, Runnable runnable) {
        if (runBackground) {
            background.execute(runnable);
        } else {
            // Main-thread runnables are queued on the main looper and run in the order posted.
            mainHandler.post(runnable);
        }
    }
}
