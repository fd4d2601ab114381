/*
 * A ThreadPoolExecutor whose execute logs and swallows any exception thrown on submission, such as
 * a RejectedExecutionException after shutdown, so callers do not receive it.
 */
package app.thread;

import app.support.text.builder.LogBuilder;

import com.netease.cc.common.log.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggingThreadPoolExecutor extends ThreadPoolExecutor {
    public LoggingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue);
    }

    @Override
    public void execute(Runnable runnable) {
        // A refused task is dropped, and the log line is the only trace of it.
        try {
            super.execute(runnable);
        } catch (Exception e) {
            Log.e("CcThreadPoolExecutor", LogBuilder.newBuilder("execute err : ").append(e.toString()).toString(), true);
        }
    }
}
