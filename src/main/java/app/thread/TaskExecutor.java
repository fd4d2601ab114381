/*
 * Holds one shared pool sized from the CPU count: core threads equal the processor count, the
 * maximum is twice that, and the work queue is an unbounded LinkedBlockingQueue.
 */
package app.thread;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    public static final int corePoolSize = cpuCount;
    public static final int maxPoolSize = (corePoolSize * 2);
    public static ExecutorService executor;

    static {
        new HashMap<>();
        // Because the queue is unbounded, the pool never grows past corePoolSize; with 4 CPUs, for
        // example, 4 threads run and any further tasks wait in the queue.
        executor = new LoggingThreadPoolExecutor(corePoolSize, maxPoolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
